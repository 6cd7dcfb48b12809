/*
 * An outlined variant of the branded material button. While outline mode is on, it builds its own
 * background, text, stroke and icon color lists, and takes the text and stroke color from branding
 * unless a custom stroke has been enabled. With outline mode off, it defers to the parent's filled
 * colors and setters. A stroke color from the mx_stroke_color attribute or from
 * setCustomStrokeColor survives an update only after enableCustomStroke.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.common.framework.R;

public class BrandingOutlinedButton extends BrandingMaterialButton {
    /**
     * Counterparts of the parent's color fields for outline mode. The background defaults to white
     * and the text color to 0 until set.
     */
    private int enabledColor2 = Color.WHITE;
    private int enabledTextColor2;

    private boolean strokeCustomized;
    private int strokeColor;

    /**
     * Starts on, so the outlined colors are used until setOutlineEnabled(false) is called.
     */
    private boolean outlineEnabled = true;

    public BrandingOutlinedButton(Context context) {
        super(context);
        readStrokeAttributes(context, null, 0);
    }

    @Override
    protected void updateColors() {
        ColorStateList bgTint;
        ColorStateList textTint;
        ColorStateList strokeTint;
        ColorStateList iconTint;

        if (outlineEnabled) {
            bgTint = new ColorStateList(new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
            }, new int[]{
                    -986379,
                    enabledColor2
            });

            setBackgroundTintList(bgTint);

            int enTextColor;
            // Enabling a custom stroke also switches the text to enabledTextColor2, which stays 0
            // unless setEnabledTextColor ran in outline mode.
            if (!strokeCustomized) {
                enTextColor = BrandingManager.getInstance().getBrandingColor();
            } else {
                enTextColor = enabledTextColor2;
            }

            textTint = new ColorStateList(new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
            }, new int[]{
                    -4406580,
                    enTextColor,
            });

            setTextColor(textTint);

            // Without a custom stroke, this overwrites the field with the text color, so an
            // attribute value is lost on the first update. For example, with a red attribute, no
            // enableCustomStroke and a blue branding color, the stroke is drawn blue and
            // strokeColor stays blue.
            strokeColor = strokeCustomized ? strokeColor : enTextColor;
            strokeTint = new ColorStateList(new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
            }, new int[]{
                    Color.TRANSPARENT,
                    strokeColor
            });

            setStrokeColor(strokeTint);

            // The icon is tinted only when one is present, and it uses the same disabled and
            // enabled colors as the text.
            if (getIcon() != null) {
                iconTint = new ColorStateList(new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled},
                }, new int[]{
                        -4406580,
                        enTextColor,
                });
                setIconTint(iconTint);
            }
        }
        else {
            super.updateColors();
        }
    }

    @Override
    public void refreshColors() {
        updateColors();
    }

    public void enableCustomStroke() {
        strokeCustomized = true;
    }

    public void setCustomStrokeColor(int color) {
        this.strokeColor = color;
    }

    @Override
    public void setEnabledColor(int color) {
        // Routing is decided at call time. A color set while outlined goes to enabledColor2, and
        // the filled look won't see it after setOutlineEnabled(false).
        if (outlineEnabled) {
            this.enabledColor2 = color;
        }
        else {
            super.setEnabledColor(color);
        }
    }

    @Override
    public void setEnabledTextColor(int color) {
        if (outlineEnabled) {
            this.enabledTextColor2 = color;
        }
        else {
            super.setEnabledTextColor(color);
        }
    }

    public void setOutlineEnabled(boolean enabled) {
        // Repaints only on an actual change, and does so even when the view is not yet attached.
        if (enabled != this.outlineEnabled) {
            this.outlineEnabled = enabled;
            updateColors();
        }
    }

    public BrandingOutlinedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStrokeAttributes(context, attrs, 0);
    }

    public BrandingOutlinedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStrokeAttributes(context, attrs, defStyleAttr);
    }

    private void readStrokeAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        @SuppressLint("Recycle")
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrandingOutlinedButton, defStyleAttr, 0);
        // The attribute is read after the parent constructor has run. A missing attribute leaves
        // 0.
        this.strokeColor = a.getColor(R.styleable.BrandingOutlinedButton_mx_stroke_color, 0);
        a.recycle();
    }
}
