/*
 * Toolbar that paints its background with BrandingManager's getNewBrandingColor on every attach to
 * a window. This replaces any background color set in layout or in code before attachment.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;

public class BrandingToolbar extends Toolbar {

    public BrandingToolbar(Context context) {
        super(context);
    }

    public BrandingToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Protected, so a subclass can paint a different background; it runs after
     * super.onAttachedToWindow.
     */
    protected void applyBrandingBackground() {
        setBackgroundColor(BrandingManager.getInstance().getNewBrandingColor());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyBrandingBackground();
    }

}
