/*
 * A LinearLayout that reports every size change to one optional listener, passing the new and old
 * width and height after the base class has handled the change. Layout is left to LinearLayout.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLinearLayout extends LinearLayout {
    /**
     * Only one listener is held; setting another replaces it, and null stops the notifications.
     */
    private ResizeListener resizeListener;

    public interface ResizeListener {
        void onResize(int w, int h, int oldW, int oldH);
    }

    public ResizeLinearLayout(Context context) {
        super(context);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldwidth, int oldheight) {
        super.onSizeChanged(w, h, oldwidth, oldheight);
        // Called after super, so the listener sees the layout after the base class has recorded
        // the new size. On the first layout, oldW and oldH are 0.
        if (resizeListener != null)
            resizeListener.onResize(w, h, oldwidth, oldheight);
    }

    public void setOnResizeListener(ResizeListener listener) {
        this.resizeListener = listener;
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
