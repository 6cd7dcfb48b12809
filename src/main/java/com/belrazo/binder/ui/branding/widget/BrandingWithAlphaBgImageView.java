/*
 * Image view that can brand both its icon and its background. Three values read from XML
 * attributes decide whether the icon gets the branding color filter, whether the background is
 * recolored to the branding foreground color, and what alpha the background gets.
 * updateColorFilter applies the background part after the base class's own update. The setters
 * only store values, so changes show the next time updateColorFilter runs.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageView;
import com.belrazo.common.framework.R;

public class BrandingWithAlphaBgImageView extends BrandableImageView {

    private boolean enableBrandingBg = true;
    private boolean enableBrandingIcon = true;
    /**
     * Passed to Drawable.setAlpha, so 0 is transparent and 255 opaque; the default is opaque.
     */
    private int backgroundAlpha = 255;

    public BrandingWithAlphaBgImageView(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    /**
     * getIndexCount visits only attributes that actually have a value, so unset ones keep the
     * field defaults; with null attrs only theme and style values apply. recycle returns the
     * TypedArray to the shared pool and must come after the last read.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrandingWithAlphaBgImageView, defStyle, 0);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.BrandingWithAlphaBgImageView_backgroundAlpha) {
                backgroundAlpha = typedArray.getInt(index, 255);
            } else if (index == R.styleable.BrandingWithAlphaBgImageView_enableBrandingBg) {
                enableBrandingBg = typedArray.getBoolean(index, true);
            } else if (index == R.styleable.BrandingWithAlphaBgImageView_enableBrandingIcon) {
                enableBrandingIcon = typedArray.getBoolean(index, true);
            }
        }
        typedArray.recycle();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        // Returning null leaves the icon without a branding filter.
        if (enableBrandingIcon) {
            return BrandingManager.getInstance().getBrandingColorFilter();
        } else {
            return null;
        }
    }

    public BrandingWithAlphaBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public BrandingWithAlphaBgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    @Override
    protected void updateColorFilter() {
        super.updateColorFilter();
        // LightingColorFilter multiplies RGB by black (zero) and then adds the foreground color,
        // so every background pixel takes that color and keeps its own alpha. For example, a grey
        // rounded shape becomes a solid foreground-colored shape with the same outline.
        LightingColorFilter brandingBgColorFilter = new LightingColorFilter(Color.BLACK, BrandingManager.getInstance().getNewBrandingForegroundColor());
        Drawable drawable = getBackground();

        // With branding disabled or no background drawable, the background is left untouched.
        if (enableBrandingBg && drawable != null) {
            drawable.setColorFilter(brandingBgColorFilter);
            drawable.setAlpha(backgroundAlpha);
            setBackgroundDrawable(drawable);
        }
    }

    public void setBackgroundAlpha(int alpha) {
        this.backgroundAlpha = alpha;
    }

    public void setEnableBrandingBg(boolean enableBrandingBg) {
        this.enableBrandingBg = enableBrandingBg;
    }

    public void setEnableBrandingIcon(boolean enableBrandingIcon) {
        this.enableBrandingIcon = enableBrandingIcon;
    }
}
