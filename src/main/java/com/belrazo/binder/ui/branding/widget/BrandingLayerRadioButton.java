/*
 * A radio button that tints the second layer of any layered compound drawable. It uses the
 * branding filter while checked and the grey filter otherwise. The tint is applied on attach and
 * again after every setChecked, so it follows both the initial state and each toggle.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;

public class BrandingLayerRadioButton extends AppCompatRadioButton {
    public BrandingLayerRadioButton(Context context) {
        super(context);
    }

    private void updateLayerTint() {
        Drawable[] drawables = super.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                if (layerDrawable.getNumberOfLayers() >= 2) {
                    // The same layer is overwritten on every call. A button that is checked and
                    // then unchecked ends up with the grey filter, not a mix of the two.
                    layerDrawable.getDrawable(1).setColorFilter(isChecked() ?
                            BrandingManager.getInstance().getBrandingColorFilter() : BrandingManager.getInstance().getGrey60ColorFilter());
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateLayerTint();
    }

    @Override
    public void setChecked(boolean checked) {
        // The super call runs first so that isChecked already reports the new value when the tint
        // is chosen.
        super.setChecked(checked);
        updateLayerTint();
    }

    public BrandingLayerRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingLayerRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
