/*
 * Button built on the branding state button that offers two looks. Each look reads a color from
 * the branding singleton and uses it as the text color. It then loads a bordered background
 * drawable, tints it with the matching color filter and installs it as the button background.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.common.framework.R;

public class BrandingButton extends BrandingStateButton {
    public int style;

    public BrandingButton(Context context) {
        super(context);
    }

    public BrandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The white-border look uses the branding foreground color and its filter.
     */
    public void applyWhiteBorderStyle() {
        ColorStateList csl = ColorStateList.valueOf(BrandingManager.getInstance().getBrandingForegroundColor());
        setTextColor(csl);
        Drawable background = this.getResources().getDrawable(R.drawable.bg_white_border_button_normal);
        ColorFilter colorFilter = BrandingManager.getInstance().getBrandingForegroundColorFilter();
        // The tint is a color filter on the drawable rather than a separate drawable for each
        // color.
        background.setColorFilter(colorFilter);
        // Calls the superclass's setBackgroundDrawable directly, so any override in this class is
        // bypassed.
        super.setBackgroundDrawable(background);
    }

    /**
     * The primary-border look uses the main branding color and its filter.
     */
    public void applyPrimaryBorderStyle() {
        ColorStateList csl = ColorStateList.valueOf(BrandingManager.getInstance().getBrandingColor());
        setTextColor(csl);
        Drawable background = this.getResources().getDrawable(R.drawable.bg_primary_border_button_normal);
        ColorFilter colorFilter = BrandingManager.getInstance().getBrandingColorFilter();
        background.setColorFilter(colorFilter);
        super.setBackgroundDrawable(background);
    }
}
