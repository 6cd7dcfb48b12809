/*
 * A check box that, each time it attaches to a window, gives the second layer of any layered
 * compound drawable the branding grey filter. Drawables set after attaching stay untinted until
 * the next attach.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;

public class BrandingLayerCheckBox extends AppCompatCheckBox {
    public BrandingLayerCheckBox(Context context) {
        super(context);
    }

    private void updateLayerTint() {
        // The array holds left, top, right and bottom, and entries may be null. A null entry fails
        // the instanceof test and is skipped. Only layer index 1 is tinted, so single-layer
        // drawables are left alone.
        Drawable[] drawables = super.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                if (layerDrawable.getNumberOfLayers() >= 2) {
                    layerDrawable.getDrawable(1).setColorFilter(BrandingManager.getInstance().getGrey60ColorFilter());
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateLayerTint();
    }

    public BrandingLayerCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingLayerCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
