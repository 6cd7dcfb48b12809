/*
 * A radio button that, on every attach, recolors its button and on API 21 and later its ripple
 * background from the branding colors. Checked buttons take the branding color, and unchecked or
 * disabled buttons take fixed colors. Nothing re-tints on a checked change, because the lists
 * carry their own state entries.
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
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.theme.color.ColorBlendUtils;

public class BrandingMaterialRadioButton extends AppCompatRadioButton {
    public BrandingMaterialRadioButton(Context context) {
        super(context);
    }

    @SuppressLint("RestrictedApi")
    protected void updateTint() {
        ColorStateList tint;

        int enExtColor = BrandingManager.getInstance().getBrandingColor();
        // ColorBlendUtils.blendColor with factor 0.35 is applied to the light branding color. The
        // result is used only by the ripple's last entry.
        int enBgColor = ColorBlendUtils.blendColor(BrandingManager.getInstance().getLightBrandingColor(), 0.35f);

        // The first matching spec wins, so the disabled entry must lead. A disabled checked button
        // shows the disabled color. An enabled unchecked button matches the second spec and an
        // enabled checked one the third.
        tint = new ColorStateList(new int[][]{
                new int[] {-android.R.attr.state_enabled},
                new int[] {-android.R.attr.state_checked},
                new int[] {android.R.attr.state_checked}
        }, new int[]{
                -986379,
                -4406580,
                enExtColor
        });

        setSupportButtonTintList(tint);

        // The SDK check is evaluated before instanceof, so RippleDrawable, which exists only from
        // API 21, is never tested on older systems. A background that isn't a ripple is untouched.
        if (Build.VERSION.SDK_INT >= 21 && getBackground() instanceof RippleDrawable) {
            // Enabled checked buttons reach the third spec and get enBgColor. Disabled ones get 0,
            // which is transparent.
            ColorStateList bgTint = new ColorStateList(new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled}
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
                    new int[]{android.R.attr.state_enabled}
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

    public BrandingMaterialRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingMaterialRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
