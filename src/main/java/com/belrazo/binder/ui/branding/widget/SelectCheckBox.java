/*
 * Check box that swaps its check image in code: the branding icon when checked and
 * member_check_off when unchecked. The image is refreshed on attach and on every setChecked. It
 * goes into the left compound drawable if one is present, and into the button drawable otherwise.
 * On API 29+ in night mode, the unchecked button drawable also gets a color-matrix filter, and
 * force dark is turned off for the view.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.common.framework.R;

public class SelectCheckBox extends AppCompatCheckBox {
    /**
     * A 4x5 ColorMatrix in row order (R, G, B, A), each row holding four multipliers and an
     * offset. The alpha row passes alpha through unchanged.
     */
    private static final float[] darkModeMatrix = { -1.0f, 0, 0, 0, 282.0f,
            0, -1.0f, 0, 0, 282.0f,
            0, 0, -1.0f, 0, 282.0f,
            0, 0, 0, 1.0f, 0 };

    public SelectCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SelectCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectCheckBox(Context context) {
        super(context);
    }

    private void updateCheckDrawable() {
        // Index 0 of getCompoundDrawables is the left drawable, so the mode is decided anew on
        // each call from what is set there now.
        if (getCompoundDrawables()[0] != null) {
            if (isChecked()) {
                setCompoundDrawablesWithIntrinsicBounds(
                        BrandingManager.getInstance().getBrandingIcon(), null, null, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_check_off, 0, 0, 0);
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && AppUiUtils.isNightMode(getContext())) {
                    Drawable buttonDrawable = getButtonDrawable();
                    if (buttonDrawable != null) {
                        // With force dark off, the system's automatic dark pass does not recolor
                        // this view on top of the matrix filter.
                        buttonDrawable.setColorFilter(new ColorMatrixColorFilter(darkModeMatrix));
                        setForceDarkAllowed(false);
                    }
                }
            }
        } else {
            if (isChecked()) {
                setButtonDrawable(BrandingManager.getInstance().getBrandingIcon());
            } else {
                setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.member_check_off));
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && AppUiUtils.isNightMode(getContext())) {
                    Drawable buttonDrawable = getButtonDrawable();
                    if (buttonDrawable != null) {
                        buttonDrawable.setColorFilter(new ColorMatrixColorFilter(darkModeMatrix));
                        setForceDarkAllowed(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateCheckDrawable();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateCheckDrawable();
    }
}
