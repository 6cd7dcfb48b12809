/*
 * Linear layout that tints its background with BrandingManager's meet color on every drawable
 * state change, such as pressed, focused or enabled. The tint is applied after the framework's own
 * state update and uses whatever background drawable is current at that moment.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUiUtils;

public class MeetBgLinearLayout extends LinearLayout {

    public MeetBgLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MeetBgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = getBackground();
        AppUiUtils.tintDrawable(drawable, BrandingManager.getInstance().getMeetColor());
    }
}
