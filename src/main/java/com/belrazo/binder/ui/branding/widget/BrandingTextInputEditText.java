package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.TextInputEditText;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;

/**
 * Text input whose underline shows branding color 2 while focused, or the enable color a screen
 * sets; an error color, when enabled, replaces both.
 */
public class BrandingTextInputEditText extends TextInputEditText {
    private int enableColor;
    private int errorColor;
    private boolean errorEnabled;

    public BrandingTextInputEditText(Context context) {
        super(context);
        init();
    }

    public BrandingTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrandingTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        enableColor = BrandingManager.getInstance().getBrandingColor();
        errorColor = enableColor;
        updateTint();
    }

    private void updateTint() {
        int active = errorEnabled ? errorColor : enableColor;
        int idle = errorEnabled ? errorColor : BrandingManager.getInstance().getGrey40Color();
        ViewCompat.setBackgroundTintList(this, new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_focused},
                new int[]{}
        }, new int[]{active, idle}));
    }

    public void setEnableColor(int color) {
        enableColor = color;
        updateTint();
    }

    public void setCustomErrorColor(int color) {
        errorColor = color;
        updateTint();
    }

    public void setCustomErrorEnabled(boolean enabled) {
        errorEnabled = enabled;
        updateTint();
    }

    /**
     * The fixed text a site name field ends with; no field of this app has one, so it is null.
     */
    public String getCustomSuffix() {
        return null;
    }
}
