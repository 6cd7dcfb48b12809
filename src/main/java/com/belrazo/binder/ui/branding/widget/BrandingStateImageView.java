package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageView;

/**
 * Icon that shows its state: branding color 2 while enabled, the disabled grey otherwise.
 */
public class BrandingStateImageView extends BrandableImageView {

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
        return BrandingManager.getInstance().getBrandingColorFilter2();
    }
}
