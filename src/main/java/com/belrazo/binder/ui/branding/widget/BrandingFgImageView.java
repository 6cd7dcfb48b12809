/*
 * A brandable image view whose updateColorFilter uses the branding foreground filter in both
 * enabled and disabled states. It shows the disabled state by lowering the image alpha rather than
 * by switching to another filter.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageView;

public class BrandingFgImageView extends BrandableImageView {
    public BrandingFgImageView(Context context) {
        super(context);
    }

    @Override
    protected void updateColorFilter() {
        setColorFilter(getNormalColorFilter());
        // Each call sets alpha explicitly, so re-enabling restores full 255 opacity; a disabled
        // view draws at 150 on the same 0 to 255 scale.
        if (isEnabled()) {
            setAlpha(255);
        } else {
            setAlpha(150);
        }
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingForegroundColorFilter();
    }

    public BrandingFgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
