/*
 * Relative layout that retints its background on every drawable state change. It uses the meet
 * color while enabled and BrandingManager's disabled grey otherwise. setEnabled triggers a
 * drawable state change, so the grey appears with no extra call.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUiUtils;

public class MeetBgRelativeLayout extends RelativeLayout {

    public MeetBgRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MeetBgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = getBackground();
        // After super.drawableStateChanged, View's enabled flag already holds the new value.
        if (super.isEnabled()) {
            AppUiUtils.tintDrawable(drawable, BrandingManager.getInstance().getMeetColor());
        } else {
            AppUiUtils.tintDrawable(drawable, BrandingManager.getInstance().getDisableGreyColor());
        }
    }
}
