/*
 * A button whose background is a state list built from a gradient resource filled with the meet
 * color, using a partly transparent copy for the pressed state. Its text takes the meet foreground
 * color. Both are applied only when a caller runs updateBackground.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.common.framework.R;

public class BrandingStateButton extends AppCompatButton {
    private StateListDrawable stateDrawable;

    public BrandingStateButton(Context context) {
        super(context);
    }

    public void updateBackground() {
        setTextColor(BrandingManager.getInstance().getMeetForegroundColor());

        // Built only on the first call, so a later meet color change never reaches the background.
        // The text color, by contrast, is reread on every call.
        if (stateDrawable == null) {
            stateDrawable = createStateDrawable(R.drawable.bg_meet_button_normal);
        }

        super.setBackgroundDrawable(stateDrawable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public BrandingStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private StateListDrawable createStateDrawable(int resId) {
        // The cast assumes the resource is a GradientDrawable; any other drawable type throws
        // ClassCastException.
        GradientDrawable normal = (GradientDrawable) getResources().getDrawable(resId);
        normal.setColor(BrandingManager.getInstance().getMeetColor());

        GradientDrawable pressed = (GradientDrawable) getResources().getDrawable(resId);
        pressed.setColor(BrandingManager.getInstance().getMeetColor());
        pressed.setAlpha(0x96);

        StateListDrawable stateDrawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the pressed entry must come before
        // the plain enabled one. A disabled button matches neither entry.
        stateDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        return stateDrawable;
    }
}
