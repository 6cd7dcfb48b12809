/*
 * Button styled by the string uiStyle. "branding" uses the branding colors; "normal" or empty
 * gives a white fill with grey text; any other value is parsed as a background color with white
 * text. applyStyleColors turns the style into backgroundColor and foregroundColor, and
 * updateAppearance builds rounded GradientDrawables and a text ColorStateList from them.
 * updateAppearance also replaces wording placeholders in the text. Appearance is rebuilt only on
 * attach, on setEnabled and on setUIStyle.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.theme.color.ColorBlendUtils;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;

public class TransactionButton extends AppCompatButton {

    /**
     * Assigning this public field directly does not recompute the colors; setUIStyle stores the
     * value, recomputes the colors and redraws.
     */
    public String uiStyle = "normal";

    /**
     * Cached results of applyStyleColors, read by the background and text color builders.
     */
    private int backgroundColor;
    private int foregroundColor;

    public TransactionButton(Context context) {
        super(context);
        applyStyleColors();
    }

    private void applyStyleColors() {
        // null and empty both get a white fill with mxGrey60 text, the same as "normal".
        if (uiStyle == null || uiStyle.length() == 0) {
            backgroundColor = BinderSdkController.getColor2(R.color.white);
            foregroundColor = BinderSdkController.getColor2(R.color.mxGrey60);
        } else {
            if (TextUtils.equals(uiStyle, "branding")) {
                backgroundColor = BrandingManager.getInstance().getBrandingColor();
                foregroundColor = BrandingManager.getInstance().getBrandingForegroundColor();
            } else if (TextUtils.equals(uiStyle, "normal")) {
                backgroundColor = BinderSdkController.getColor2(R.color.white);
                foregroundColor = BinderSdkController.getColor2(R.color.mxGrey60);
            } else {
                // Any other style is treated as a color string
                try {
                    // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and some color names. For
                    // example, "#1E88E5" gives that blue fill with white text, while "null" or
                    // "abc" throws and falls back to white with mxGrey60.
                    backgroundColor = Color.parseColor(uiStyle);
                    foregroundColor = BinderSdkController.getColor2(R.color.white);
                } catch (IllegalArgumentException e) {
                    backgroundColor = BinderSdkController.getColor2(R.color.white);
                    foregroundColor = BinderSdkController.getColor2(R.color.mxGrey60);
                }
            }
        }
    }

    protected void updateAppearance() {
        // Runs on every refresh, so after the first call the text passed in has already had its
        // placeholders replaced.
        if (!TextUtils.isEmpty(getText())) {
            setText(BrandingManager.getInstance().replaceWordingPlaceholders(getText().toString()));
        }
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable; both paths set the same drawables.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (isEnabled()) {
                setBackgroundDrawable(AppUiUtils.createPressedStateDrawable(
                        getNormalBgDrawable(), getPressedBgDrawalbe()));
            } else {
                setBackgroundDrawable(getDisabledBgDrawable());
            }
        } else {
            // An enabled button gets the normal and pressed shapes combined by
            // createPressedStateDrawable; a disabled one gets a single fixed grey shape.
            if (isEnabled()) {
                setBackground(AppUiUtils.createPressedStateDrawable(
                        getNormalBgDrawable(), getPressedBgDrawalbe()));
            } else {
                setBackground(getDisabledBgDrawable());
            }
        }
        if (isEnabled()) {
            setTextColor(AppUiUtils.createColorStateList(getContext(),
                    getNormalFgColor(), getPressedFgColor()));
        } else {
            // Disabled text is mxGrey40 in both the normal and pressed entries, whatever the
            // uiStyle.
            setTextColor(AppUiUtils.createColorStateList(getContext(),
                    BinderSdkController.getColor2(R.color.mxGrey40),
                    BinderSdkController.getColor2(R.color.mxGrey40)));
        }
    }

    /**
     * The pressed fill is backgroundColor passed through ColorBlendUtils.shadeColor with factor
     * 0.15, using the same shape and corner radius as the normal background.
     */
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(ColorBlendUtils.shadeColor(backgroundColor, 0.15f));
        gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return gradientDrawable;
    }

    protected Drawable getNormalBgDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The 1dp mxGrey08 outline is added only for an empty, "normal" or literal "null" style.
        // Each of these gets a white fill in applyStyleColors ("null" because parseColor rejects
        // it); branded and colored buttons get no outline.
        if (TextUtils.isEmpty(uiStyle) || TextUtils.equals(uiStyle, "normal") || TextUtils.equals(uiStyle, "null")) {
            gradientDrawable.setStroke(ViewUtils.dpToPx(getContext(), 1.0f), ContextCompat.getColor(getContext(), R.color.mxGrey08));
        }
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return gradientDrawable;
    }

    /**
     * The disabled shape ignores uiStyle: an mxCommon7 fill with the 1dp mxGrey08 outline.
     */
    protected Drawable getDisabledBgDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(ViewUtils.dpToPx(getContext(), 1.0f), ContextCompat.getColor(getContext(), R.color.mxGrey08));
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.mxCommon7));
        gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return gradientDrawable;
    }

    /**
     * The normal and pressed text colors are both foregroundColor, so pressing changes only the
     * background.
     */
    protected int getNormalFgColor() {
        return foregroundColor;
    }

    protected int getPressedFgColor() {
        return foregroundColor;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAppearance();
    }

    /**
     * super runs first so that isEnabled() inside updateAppearance sees the new value.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateAppearance();
    }

    public void setUIStyle(String uiStyle) {
        this.uiStyle = uiStyle;
        applyStyleColors();
        updateAppearance();
    }

    /**
     * Constructors compute colors from the field default "normal", because field initializers
     * finish before the constructor body runs.
     */
    public TransactionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleColors();
    }

    public TransactionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyleColors();
    }
}
