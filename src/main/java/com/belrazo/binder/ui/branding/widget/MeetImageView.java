/*
 * Image view tinted with BrandingManager's meet color filter. Each constructor sets the filter
 * right after super returns, so the view is tinted from construction onward.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageView;

public class MeetImageView extends BrandableImageView {

    public MeetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBrandingColorFilter();
    }

    public MeetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBrandingColorFilter();
    }

    public MeetImageView(Context context) {
        super(context);
        applyBrandingColorFilter();
    }

    /**
     * Goes through getNormalColorFilter, so a subclass that overrides that method also changes the
     * filter set at construction.
     */
    private void applyBrandingColorFilter() {
        setColorFilter(getNormalColorFilter());
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getMeetColorFilter();
    }

}
