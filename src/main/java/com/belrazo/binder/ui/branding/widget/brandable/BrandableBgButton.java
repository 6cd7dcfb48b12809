/*
 * Paints a button's background and text colour from drawables and colours that subclasses supply,
 * and switches to a flat rounded fill and a fixed text colour while the button is disabled.
 * Constructors seed the disabled colour and corner radius from resources, and the constructors
 * that take attributes let an XML corner-radius attribute override the radius. updateStyle does
 * all the painting and runs on attach and after each setEnabled call. A change to disabledColor or
 * cornerRadius therefore shows only on the next of those events. updateStyle also rewrites the
 * text through BrandingManager's wording-placeholder replacement.
 */
package com.belrazo.binder.ui.branding.widget.brandable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.common.framework.R;

/**
 * Base class for brandable buttons with a brandable background.
 */
public abstract class BrandableBgButton extends AppCompatButton {

    private int disabledColor;
    protected float cornerRadius;

    public BrandableBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disabledColor = ContextCompat.getColor(getContext(), R.color.mxBg1);
        cornerRadius = getResources().getDimension(R.dimen.brandable_button_corner);
        // Runs after the resource default is set; readAttributes falls back to that same dimension
        // when the attribute is absent.
        readAttributes(context, attrs);
    }

    public BrandableBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        disabledColor = ContextCompat.getColor(getContext(), R.color.mxBg1);
        cornerRadius = getResources().getDimension(R.dimen.brandable_button_corner);
        readAttributes(context, attrs);
    }

    public BrandableBgButton(Context context) {
        super(context);
        disabledColor = ContextCompat.getColor(getContext(), R.color.mxBg1);
        // With no attribute set, cornerRadius keeps the resource default.
        cornerRadius = getResources().getDimension(R.dimen.brandable_button_corner);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BrandableBgButton);
        cornerRadius =
                ta.getDimension(
                        R.styleable.BrandableBgButton_btn_bg_corner_radius,
                        getResources().getDimension(R.dimen.brandable_button_corner));
        // The TypedArray must be recycled only after the value has been read out of it.
        ta.recycle();
    }

    /**
     * Builds a new drawable on each call, so it always uses the current disabledColor and
     * cornerRadius.
     */
    protected Drawable getDisabledBgDrawable() {
        GradientDrawable disableDrawable = new GradientDrawable();
        disableDrawable.setShape(GradientDrawable.RECTANGLE);
        disableDrawable.setColor(disabledColor);
        disableDrawable.setCornerRadius(cornerRadius);
        return disableDrawable;
    }

    protected abstract Drawable getNormalBgDrawable();

    protected abstract Drawable getPressedBgDrawalbe();

    protected abstract int getNormalFgColor();

    protected abstract int getPressedFgColor();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateStyle();
    }

    /**
     * Only stores the colour; the background is not repainted until updateStyle next runs on
     * attach or setEnabled.
     */
    public void setDefaultDisableColor(int disabledColor) {
        this.disabledColor = disabledColor;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super runs first so that isEnabled() inside updateStyle already returns the new value.
        super.setEnabled(enabled);
        updateStyle();
    }

    protected void updateStyle() {
        // Empty text is skipped; any other text is passed through placeholder replacement on every
        // style update.
        if (!TextUtils.isEmpty(getText())) {
            setText(
                    BrandingManager.getInstance()
                            .replaceWordingPlaceholders(getText().toString()));
        }
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable with
        // the same drawables.
        if (Build.VERSION.SDK_INT < 16) {
            if (isEnabled()) {
                setBackgroundDrawable(
                        AppUiUtils.createPressedStateDrawable(
                                getNormalBgDrawable(), getPressedBgDrawalbe()));
            } else {
                setBackgroundDrawable(getDisabledBgDrawable());
            }
        } else {
            if (isEnabled()) {
                setBackground(
                        AppUiUtils.createPressedStateDrawable(
                                getNormalBgDrawable(), getPressedBgDrawalbe()));
            } else {
                setBackground(getDisabledBgDrawable());
            }
        }
        // Enabled gives a colour state list of normal and pressed colours; disabled gives one
        // fixed colour resolved from the application context.
        if (isEnabled()) {
            setTextColor(
                    AppUiUtils.createColorStateList(
                            getContext(), getNormalFgColor(), getPressedFgColor()));
        } else {
            setTextColor(
                    ContextCompat.getColor(BinderSdkController.getAppContext(), R.color.button_text_disabled));
        }
    }
}
