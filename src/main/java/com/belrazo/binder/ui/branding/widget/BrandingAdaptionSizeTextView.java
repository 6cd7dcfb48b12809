package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Branding text view (the brand name) whose text shrinks to fit its width, from its own size down
 * to 10sp.
 */
public class BrandingAdaptionSizeTextView extends BrandingTextView {

    public BrandingAdaptionSizeTextView(Context context) {
        super(context);
        init();
    }

    public BrandingAdaptionSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrandingAdaptionSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setMaxLines(1);
        int maxSp = Math.max(11, (int) (getTextSize() / getResources().getDisplayMetrics().scaledDensity));
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 10, maxSp, 1,
                TypedValue.COMPLEX_UNIT_SP);
    }
}
