/*
 * A spinner that, on each attach, applies a branded background tint and makes itself focusable, so
 * that gaining focus opens it. The background uses the branding color only in the focused state
 * without window focus, and a fixed color in every other state.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.branding.BrandingManager;

public class BrandingSpinner extends AppCompatSpinner {
    public BrandingSpinner(Context context) {
        super(context);
    }

    @SuppressLint("RestrictedApi")
    protected void updateTint() {
        ColorStateList tint;
        int enBgColor = BrandingManager.getInstance().getBrandingColor();

        // SRC_IN keeps the background's shape and alpha and replaces its color with the tint.
        setSupportBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        // The empty spec matches every state. As the last entry it acts as the fallback; placed
        // first, it would hide the branded entry.
        tint = new ColorStateList(new int[][]{
                new int[] {android.R.attr.state_focused, -android.R.attr.state_window_focused},
                new int[] {}
        }, new int[]{
                enBgColor,
                -7499367
        });
        setSupportBackgroundTintList(tint);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);

        // Opens the dropdown as soon as the spinner gains focus
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Requiring a window token means a focus change while the view is not in a window
                // never triggers the click.
                if (hasFocus && getWindowToken() != null) {
                    performClick();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTint();
    }

    public BrandingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
