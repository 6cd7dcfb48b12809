/*
 * Navigation-bar image button whose filter depends on whether the navbar is customized. It uses
 * the nav foreground filter when the navbar is customized and the branding foreground filter
 * otherwise, checking again on every call.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageButton;

public class NavFgImageButton extends BrandableImageButton {

    public NavFgImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NavFgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavFgImageButton(Context context) {
        super(context);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        if (BrandingManager.getInstance().isNavbarCustomized()) {
            return BrandingManager.getInstance().getNavFgColorFilter();
        }
        return BrandingManager.getInstance().getBrandingForegroundColorFilter();
    }
}
