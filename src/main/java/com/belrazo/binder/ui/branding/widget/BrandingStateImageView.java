package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageView;

/**
 * Icon that shows its state: branding color 2 while enabled, the disabled grey otherwise.
 */
public class BrandingStateImageView extends BrandableImageView {
    private Integer defaultColor;
    private Integer activateColor;
    private Integer disableColor;

    public BrandingStateImageView(Context context) {
        super(context);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        if (defaultColor != null) {
            return new PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        return BrandingManager.getInstance().getBrandingColorFilter();
    }

    /**
     * Colors set by a screen replace the branding ones: the default while enabled, the activate
     * color while activated, the disable color while disabled.
     */
    @Override
    protected void updateColorFilter() {
        if (!isEnabled() && disableColor != null) {
            setColorFilter(new PorterDuffColorFilter(disableColor, PorterDuff.Mode.SRC_IN));
        } else if (isEnabled() && isActivated() && activateColor != null) {
            setColorFilter(new PorterDuffColorFilter(activateColor, PorterDuff.Mode.SRC_IN));
        } else {
            super.updateColorFilter();
        }
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        updateColorFilter();
    }

    public void setActivateDefaultColor(int color) {
        activateColor = color;
        updateColorFilter();
    }

    public void setDisableDefaultColor(int color) {
        disableColor = color;
        updateColorFilter();
    }
}
