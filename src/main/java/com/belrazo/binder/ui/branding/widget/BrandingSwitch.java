package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The switch of the flow and meet screens, in the branding colors of BrandingMaterialSwitch.
 */
public class BrandingSwitch extends BrandingMaterialSwitch {

    public BrandingSwitch(Context context) {
        super(context);
    }

    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
