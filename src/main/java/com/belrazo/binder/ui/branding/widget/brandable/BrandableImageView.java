/*
 * Colours an image view with a ColorFilter picked by enabled state: the subclass's normal filter
 * when enabled, BrandingManager's grey filter when disabled. The filter is reapplied on each
 * drawable state change.
 */
package com.belrazo.binder.ui.branding.widget.brandable;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;

public abstract class BrandableImageView extends AppCompatImageView {

    public BrandableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrandableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableImageView(Context context) {
        super(context);
    }

    protected abstract ColorFilter getNormalColorFilter();

    /**
     * Protected, so subclasses can call it to reapply the filter without waiting for a state
     * change.
     */
    protected void updateColorFilter() {
        if (isEnabled()) {
            setColorFilter(getNormalColorFilter());
        } else {
            setColorFilter(BrandingManager.getInstance().getDisableGreyColorFilter());
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs after the base state update so that isEnabled() reflects the change that triggered
        // it.
        updateColorFilter();
    }
}
