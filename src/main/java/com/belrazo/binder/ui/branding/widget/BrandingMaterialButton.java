/*
 * A material button whose background tint and text color are rebuilt as color state lists for the
 * enabled and disabled states. Colors are applied on attach, on each drawable state change while
 * attached, and on refreshColors. The two setters only store values, so callers must refresh, or
 * wait for one of those events, before the new colors show.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.button.MaterialButton;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;

public class BrandingMaterialButton extends MaterialButton {
    /**
     * Zero means "use the branding color", which is reread on each update, so the value 0 itself
     * can't be chosen as a background.
     */
    private int enabledColor = 0;
    /**
     * Used as given for the enabled text color, with no branding fallback.
     */
    private int enabledTextColor = -1;

    public BrandingMaterialButton(Context context) {
        super(context);
    }

    protected void updateColors() {
        ColorStateList bgTint;
        ColorStateList textTint;

        int enColor = enabledColor;
        if (enColor == 0) {
            enColor = BrandingManager.getInstance().getBrandingColor();
        }

        // One negated and one positive spec, so exactly one entry matches. Disabled views get the
        // fixed color and enabled views get enColor.
        bgTint = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled},
        }, new int[]{
                -986379,
                enColor
        });

        textTint = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled},
        }, new int[]{
                -4406580,
                enabledTextColor,
        });
        setBackgroundTintList(bgTint);
        setTextColor(textTint);
    }

    public void refreshColors() {
        updateColors();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Before attaching, this does nothing; onAttachedToWindow then applies the colors.
        if (isAttachedToWindow()) {
            updateColors();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateColors();
    }

    public void setEnabledColor(int color) {
        this.enabledColor = color;
    }

    public void setEnabledTextColor(int color) {
        this.enabledTextColor = color;
    }

    public BrandingMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingMaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
