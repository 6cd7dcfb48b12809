/*
 * A brandable image view whose normal tint is the branding color filter until setCustomEnableColor
 * stores a filter. That filter replaces each pixel's RGB with the chosen color and keeps the
 * pixel's alpha.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageView;

public class BrandingImageView extends BrandableImageView {
    private LightingColorFilter customEnableColorFilter;

    public BrandingImageView(Context context) {
        super(context);
    }

    /**
     * Made public here so any caller can reapply the filter, for example after
     * setCustomEnableColor, which only stores the new filter.
     */
    @Override
    public void updateColorFilter() {
        super.updateColorFilter();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return customEnableColorFilter == null ? BrandingManager.getInstance().getBrandingColorFilter() : customEnableColorFilter;
    }

    public void setCustomEnableColor(int customEnableColor) {
        customEnableColorFilter = new LightingColorFilter(0xFF000000, customEnableColor);
    }

    public BrandingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
