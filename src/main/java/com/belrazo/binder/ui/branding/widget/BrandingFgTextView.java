/*
 * A brandable text view that takes both its normal color filter and its normal text color from the
 * branding manager's foreground values, so its tinted drawables and its text draw from one color
 * source.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableTextView;

public class BrandingFgTextView extends BrandableTextView {
    public BrandingFgTextView(Context context) {
        super(context);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingForegroundColorFilter();
    }

    /**
     * Read from the manager on every call, so each time this is asked it returns the current
     * branding foreground color.
     */
    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().getBrandingForegroundColor();
    }

    public BrandingFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingFgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
