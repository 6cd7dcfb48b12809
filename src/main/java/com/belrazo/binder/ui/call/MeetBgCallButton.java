/*
 * Combines a background view, an icon and a label inside a FrameLayout, found by id after
 * inflation. setEnabled passes the enabled state to all three children so their state-based looks
 * follow the button, and the setters pass straight to the children. The children must be inflated
 * before any setter or setEnabled call.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.common.framework.R;

public class MeetBgCallButton extends FrameLayout {
    private ImageView iconView;
    private TextView textView;
    private View backgroundView;
    public MeetBgCallButton(Context context) {
        super(context);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getContext().getResources().getColor(R.color.tel_meet_disabled_color);
        iconView = (ImageView) super.findViewById(R.id.image1);
        textView = (TextView) super.findViewById(R.id.text1);
        backgroundView = super.findViewById(R.id.background);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Uses the child fields, so this throws if the view was not inflated from a layout
        // containing the three ids.
        backgroundView.setEnabled(enabled);
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * icon is a drawable resource id and text is a string resource id; setTextColor takes a colour
     * value, not a resource id.
     */
    public void setIcon(int icon) {
        iconView.setImageResource(icon);
    }
    public void setText(int text) {
        textView.setText(text);
    }
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
