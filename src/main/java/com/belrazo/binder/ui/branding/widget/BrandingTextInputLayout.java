package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;

/**
 * Text input layout whose floating hint takes branding color 2, or the enable color a screen sets;
 * an error color, when enabled, replaces it.
 */
public class BrandingTextInputLayout extends TextInputLayout {
    private int enableColor;
    private int errorColor;
    private boolean errorEnabled;
    private boolean hintDisabledColorEnabled = true;

    public BrandingTextInputLayout(Context context) {
        super(context);
        init();
    }

    public BrandingTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrandingTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        enableColor = BrandingManager.getInstance().getBrandingColor();
        errorColor = enableColor;
        updateHintColor();
    }

    private void updateHintColor() {
        int active = errorEnabled ? errorColor : enableColor;
        int idle = errorEnabled ? errorColor
                : hintDisabledColorEnabled ? BrandingManager.getInstance().getGrey60Color() : enableColor;
        setDefaultHintTextColor(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_focused},
                new int[]{}
        }, new int[]{active, idle}));
    }

    public void setEnableColor(int color) {
        enableColor = color;
        updateHintColor();
    }

    public void setCustomErrorColor(int color) {
        errorColor = color;
        updateHintColor();
    }

    public void setCustomErrorEnabled(boolean enabled) {
        errorEnabled = enabled;
        updateHintColor();
    }

    /**
     * Whether the unfocused hint is drawn in the disabled grey; off, it keeps the enable color.
     */
    public void setHintDisabledColorEnabled(boolean enabled) {
        hintDisabledColorEnabled = enabled;
        updateHintColor();
    }
}
