/*
 * A FrameLayout for video that reports taps to a single OnEventListener, passing itself as the
 * argument. Each constructor installs the forwarding click handler.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MXVideoFrame extends FrameLayout {

    OnEventListener eventListener;

    public interface OnEventListener {
        void onClick(MXVideoFrame view);
    }

    public MXVideoFrame(final Context context) {
        super(context);
        initClickListener();
    }

    public MXVideoFrame(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public MXVideoFrame(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClickListener();
    }

    /**
     * The cast is safe because the handler is only ever attached to this frame.
     */
    private void initClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onClick((MXVideoFrame) v);
                }
            }
        });
    }

    /**
     * After this call taps are no longer forwarded; setting a new event listener does not put the
     * click handler back.
     */
    public void clearClickListener() {
        setOnClickListener(null);
    }

    public void setOnEventListener(OnEventListener listener) {
        eventListener = listener;
    }

    /**
     * Float mode is accepted and ignored.
     */
    public void setFloatMode(boolean floatMode) {}
}
