package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.theme.color.ColorBlendUtils;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableBgButton;

/**
 * Button filled with branding color 2 and labelled in the branding foreground color; pressed, the
 * fill is blended lighter.
 */
public class BrandingBgButton extends BrandableBgButton {

    public BrandingBgButton(Context context) {
        super(context);
    }

    public BrandingBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Drawable makeBg(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        return makeBg(BrandingManager.getInstance().getBrandingColor());
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        return makeBg(ColorBlendUtils.blendColor(BrandingManager.getInstance().getBrandingColor(), 0.8f));
    }

    @Override
    protected int getNormalFgColor() {
        return BrandingManager.getInstance().getBrandingForegroundColor();
    }

    @Override
    protected int getPressedFgColor() {
        return BrandingManager.getInstance().getBrandingForegroundColor();
    }
}
