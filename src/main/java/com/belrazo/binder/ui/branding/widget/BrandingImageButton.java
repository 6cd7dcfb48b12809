/*
 * A brandable image button whose normal tint is either the branding color filter or a color set by
 * a caller. Its disabled tint can come from a disableColor style attribute. Each constructor runs
 * the base constructor first and then reads that attribute. When the attribute is absent or zero,
 * the base class's disabled filter stays in effect.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageButton;
import com.belrazo.common.framework.R;

public class BrandingImageButton extends BrandableImageButton {
    private LightingColorFilter customEnableColorFilter;
    private LightingColorFilter disabledColorFilter;

    public BrandingImageButton(Context context) {
        super(context);
        applyStyleAttributes(context, null, 0);
    }

    /**
     * The loop runs over getIndexCount and getIndex, so it visits only the attributes actually
     * present in the layout or style, not every styleable slot.
     */
    private void applyStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        @SuppressLint("Recycle")
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrandingImageButton, defStyleAttr, 0);
        int count = a.getIndexCount();
        int disabledColor = 0;
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.BrandingImageButton_disableColor) {
                disabledColor = a.getColor(attr, 0);
            }
        }

        a.recycle();
        // Zero doubles as "not set", so a zero color can't be chosen. The filter multiplies RGB by
        // zero and then adds the color, which gives every pixel that RGB while keeping its own
        // alpha.
        if (disabledColor != 0) {
            disabledColorFilter = new LightingColorFilter(0xFF000000, disabledColor);
        }
    }

    @Override
    protected ColorFilter getDisabledColorFilter() {
        return disabledColorFilter == null ? super.getDisabledColorFilter() : disabledColorFilter;
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return customEnableColorFilter == null ? BrandingManager.getInstance().getBrandingColorFilter() : customEnableColorFilter;
    }

    public void setCustomEnableColor(int customEnableColor) {
        // This only stores the filter and does not reapply it. The new color shows once
        // getNormalColorFilter is next called.
        customEnableColorFilter = new LightingColorFilter(0xFF000000, customEnableColor);
    }

    public BrandingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(context, attrs, 0);
    }

    public BrandingImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyleAttributes(context, attrs, defStyleAttr);
    }
}
