/*
 * Text view whose color filter is the branding filter and whose text color is the branding color
 * until a caller sets one. setTextColor(int) records that color, and getNormalTextColor returns it
 * from then on. Branding values are read from the BrandingManager singleton on each call.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableTextView;

public class BrandingTextView extends BrandableTextView {

    /**
     * Last color passed to setTextColor(int); it is read only while hasCustomTextColor is true.
     */
    private int customTextColor;
    /**
     * Set once and never cleared, so the branding color is not used again after any
     * setTextColor(int) call.
     */
    private boolean hasCustomTextColor;

    public BrandingTextView(Context context) {
        super(context);
        // setForceDarkAllowed exists only from API 29 (Q); turning it off stops the system
        // force-dark pass from recoloring this view.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
    }

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
    }

    public BrandingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
    }


    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        if(hasCustomTextColor){
            return customTextColor;
        }else {
            return BrandingManager.getInstance().getBrandingColor();
        }
    }


    /**
     * Only calls through this int overload are recorded as custom; super runs first so the color
     * shows at once.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        hasCustomTextColor = true;
        customTextColor = color;
    }
}
