/*
 * Supplies the branding manager's new foreground color filter as the normal-state filter of a
 * brandable image button. The three constructors only pass through to the base class, so this
 * override is the only behavior the class adds.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageButton;

public class BrandingFgImageButton extends BrandableImageButton {
    public BrandingFgImageButton(Context context) {
        super(context);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getNewBrandingForegroundColorFilter();
    }

    public BrandingFgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingFgImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
