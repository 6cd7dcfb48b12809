/*
 * A switch whose thumb, track and, on API 21 and later, ripple colors are rebuilt from the
 * branding palette each time it attaches to a window. The thumb uses the branding color and the
 * track uses the light branding color when checked. Disabled switches keep separate checked and
 * unchecked colors, so they still show which side they are on.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.theme.color.ColorBlendUtils;

public class BrandingMaterialSwitch extends SwitchCompat {
    public BrandingMaterialSwitch(Context context) {
        super(context);
    }

    protected void updateTint() {
        ColorStateList tint;

        int enExtColor = BrandingManager.getInstance().getBrandingColor();
        int enThumbColor = BrandingManager.getInstance().getLightBrandingColor();
        // The blended light branding color serves as the track for disabled checked switches and
        // as the ripple color for enabled checked ones.
        int enBgColor = ColorBlendUtils.blendColor(enThumbColor, 0.35f);

        // The first matching spec wins. The two disabled combinations come first, so the
        // single-state entries after them only ever match enabled switches. For example, a
        // disabled checked switch gets enThumbColor, not enExtColor.
        tint = new ColorStateList(new int[][]{
                new int[] {-android.R.attr.state_checked, -android.R.attr.state_enabled},
                new int[] {android.R.attr.state_checked, -android.R.attr.state_enabled},
                new int[] {-android.R.attr.state_checked},
                new int[] {android.R.attr.state_checked},

        }, new int[]{
                -986379,
                enThumbColor,
                -1,
                enExtColor,
        });

        setThumbTintList(tint);
        // The track uses the same four-way order. A disabled checked switch gets the blended
        // color, an enabled checked one gets the light branding color, and the two unchecked
        // states use fixed colors.
        tint = new ColorStateList(new int[][]{
                new int[] {-android.R.attr.state_checked, -android.R.attr.state_enabled},
                new int[] {android.R.attr.state_checked, -android.R.attr.state_enabled},
                new int[] {-android.R.attr.state_checked},
                new int[] {android.R.attr.state_checked},
        }, new int[]{
                0xffdde2eb,
                enBgColor,
                0xffbcc2cc,
                enThumbColor
        });
        setTrackTintList(tint);

        // The version test precedes instanceof, so RippleDrawable is never checked below API 21. A
        // background that isn't a ripple keeps its own colors.
        if (Build.VERSION.SDK_INT >= 21 && getBackground() instanceof RippleDrawable) {
            // For an enabled checked switch, the first two specs fail and enBgColor applies. A
            // disabled switch gets 0, a transparent ripple.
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

    public BrandingMaterialSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingMaterialSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
