/*
 * Colours an image button's image with a ColorFilter chosen by enabled state, reapplied on every
 * drawable state change. Subclasses give the normal filter, and the disabled filter defaults to
 * BrandingManager's grey filter but can be overridden.
 */
package com.belrazo.binder.ui.branding.widget.brandable;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;

public abstract class BrandableImageButton extends AppCompatImageButton {

    public BrandableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrandableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableImageButton(Context context) {
        super(context);
    }

    protected abstract ColorFilter getNormalColorFilter();

    protected ColorFilter getDisabledColorFilter() {
        return BrandingManager.getInstance().getDisableGreyColorFilter();
    }

    @Override
    protected void drawableStateChanged() {
        // super updates the drawable state first; the filter is then picked from the current
        // isEnabled() value.
        super.drawableStateChanged();
        if (isEnabled()) {
            setColorFilter(getNormalColorFilter());
        } else {
            setColorFilter(getDisabledColorFilter());
        }
    }
}
