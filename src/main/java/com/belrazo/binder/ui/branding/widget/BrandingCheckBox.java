package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Check box tinted in the branding colors of BrandingMaterialCheckBox.
 */
public class BrandingCheckBox extends BrandingMaterialCheckBox {

    public BrandingCheckBox(Context context) {
        super(context);
    }

    public BrandingCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
