/*
 * Gives a button a two-entry text ColorStateList: the subclass's normal colour while enabled and a
 * grey otherwise. The list is built lazily and set in every constructor. On each drawable state
 * change the same list tints all four compound drawables, so icons follow the text colour. On
 * attach, non-empty text goes through BrandingManager's wording-placeholder replacement.
 */
package com.belrazo.binder.ui.branding.widget.brandable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.common.framework.R;

public abstract class BrandableTextButton extends AppCompatButton {
    private ColorStateList textColorStateList;

    public BrandableTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getNormalTextColor is reached here, inside the superclass constructor, so subclass
        // implementations must not rely on their own instance fields.
        applyTextColor();
    }

    public BrandableTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor();
    }

    public BrandableTextButton(Context context) {
        super(context);
        applyTextColor();
    }

    protected int getDisabledTextColor() {
        return ContextCompat.getColor(getContext(), R.color.mxGrey20);
    }

    protected abstract int getNormalTextColor();

    protected abstract ColorFilter getNormalColorFilter();

    /**
     * Only brand to the text.
     */
    private void applyTextColor() {
        // Calls super.setTextColor directly, which skips any override of setTextColor in
        // subclasses.
        super.setTextColor(getColorStateList());
    }

    private ColorStateList getColorStateList() {
        // Built once and cached, so a later change in getNormalTextColor's result is not picked
        // up.
        if (textColorStateList == null) {
            final int[] colors = new int[]{getNormalTextColor(), getDisabledTextColor()};
            // ColorStateList uses the first matching state set, and the empty set matches
            // anything. An enabled button gets colors[0]; a disabled one fails state_enabled and
            // falls through to colors[1].
            final int[][] states =
                    new int[][]{
                            new int[]{android.R.attr.state_enabled}, // enabled
                            new int[0]
                    };
            textColorStateList = new ColorStateList(states, colors);
        }
        return textColorStateList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!TextUtils.isEmpty(getText())) {
            setText(
                    BrandingManager.getInstance()
                            .replaceWordingPlaceholders(getText().toString()));
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The array holds the left, top, right and bottom drawables; each one that is present is
        // tinted with the same list.
        Drawable[] drawables = super.getCompoundDrawables();
        // Tint the compound drawables with the text colors
        if (drawables != null) {
            if (drawables.length > 0) {
                if (drawables[0] != null) {
                    AppUiUtils.tintDrawable(drawables[0], getColorStateList());
                }
            }
            if (drawables.length > 1) {
                if (drawables[1] != null) {
                    AppUiUtils.tintDrawable(drawables[1], getColorStateList());
                }
            }
            if (drawables.length > 2) {
                if (drawables[2] != null) {
                    AppUiUtils.tintDrawable(drawables[2], getColorStateList());
                }
            }
            if (drawables.length > 3) {
                if (drawables[3] != null) {
                    AppUiUtils.tintDrawable(drawables[3], getColorStateList());
                }
            }
        }
    }
}
