/*
 * Reads android:textColor once at construction and uses it as the normal text color while the
 * navbar is not customized. Once the navbar is customized, the nav foreground color takes over.
 * The color filter is the nav foreground filter in both cases.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableTextView;

/**
 * TextView with branding color in Navigation Bar
 * Use Nav FG color to set branding color & color filter in Navigation Bar
 */
public class NavFgTextView extends BrandableTextView {

    /**
     * Fixed at construction; nothing in this class changes it afterward.
     */
    private int defaultTextColor;

    public NavFgTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readTextColor(context, attrs);
    }

    public NavFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTextColor(context, attrs);
    }

    public NavFgTextView(Context context) {
        super(context);
        readTextColor(context, null);
    }

    private void readTextColor(Context context, AttributeSet attrs) {
        // The lookup array holds a single attribute, so index 0 is android:textColor. A color
        // state list value yields its default color, and with no value the branding foreground
        // color is used.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        defaultTextColor = typedArray.getColor(0, BrandingManager.getInstance().getBrandingForegroundColor());
        typedArray.recycle();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getNavFgColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        // For example, with no navbar customization and textColor #333333 in layout, the text is
        // #333333; with no textColor, it is the branding foreground color.
        if (BrandingManager.getInstance().isNavbarCustomized()) {
            return BrandingManager.getInstance().getNavFgColor();
        }

        return defaultTextColor;
    }
}
