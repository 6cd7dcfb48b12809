package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Check box with a layered mark (the star of a task), its second layer tinted as in
 * BrandingLayerCheckBox.
 */
public class BrandingCheckBox2 extends BrandingLayerCheckBox {

    public BrandingCheckBox2(Context context) {
        super(context);
    }

    public BrandingCheckBox2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckBox2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
