/*
 * A check box whose button tint, and on API 21 and later its ripple background, are rebuilt from
 * branding colors each time it attaches to a window. Checked boxes use the branding color, while
 * unchecked and disabled boxes use fixed colors. Branding changes made while the box is attached
 * appear only after the next attach.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.theme.color.ColorBlendUtils;

public class BrandingMaterialCheckBox extends AppCompatCheckBox {
    public BrandingMaterialCheckBox(Context context) {
        super(context);
    }

    @SuppressLint("RestrictedApi")
    protected void updateTint() {
        ColorStateList tint;

        int enExtColor = BrandingManager.getInstance().getBrandingColor();
        // ColorBlendUtils.blendColor with factor 0.35 is applied to the light branding color. The
        // result feeds only the last background entry.
        int enBgColor = ColorBlendUtils.blendColor(BrandingManager.getInstance().getLightBrandingColor(), 0.35f);
        // ColorStateList picks the first spec that matches, so order sets priority. A disabled
        // checked box hits the first entry and gets the disabled color, not the branding color. An
        // enabled unchecked box hits the second.
        tint = new ColorStateList(new int[][]{
                new int[] {-android.R.attr.state_enabled},
                new int[] {-android.R.attr.state_checked},
                new int[] {android.R.attr.state_checked},
        }, new int[]{
                -986379,
                -4406580,
                enExtColor
        });

        setSupportButtonTintList(tint);

        // The version test comes first, so the RippleDrawable check, whose class exists only from
        // API 21, is never evaluated on older systems. On 21 and later, a background that isn't a
        // ripple is left as it is.
        if (Build.VERSION.SDK_INT >= 21 && getBackground() instanceof RippleDrawable) {
            // An enabled checked box fails the first two specs and gets enBgColor. A disabled box
            // gets 0, a fully transparent ripple.
            ColorStateList bgTint = new ColorStateList(new int[][]{
                    new int[]{ -android.R.attr.state_enabled},
                    new int[]{ -android.R.attr.state_checked },
                    new int[]{ android.R.attr.state_enabled},
            }, new int[]{
                    0,
                    0xffdde2eb,
                    enBgColor
            });
            ((RippleDrawable) getBackground()).setColor(bgTint);
        } else if (Build.VERSION.SDK_INT < 21) {
            GradientDrawable mDrawable = new GradientDrawable();
            mDrawable.setColor(Color.WHITE);
            Drawable wrapedDrawable = DrawableCompat.wrap(mDrawable);
            ColorStateList bgTint = new ColorStateList(new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled},
            }, new int[]{
                    0,
                    0xffdde2eb,
                    enBgColor
            });
            DrawableCompat.setTintList(wrapedDrawable, bgTint);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTint();
    }

    public BrandingMaterialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingMaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
