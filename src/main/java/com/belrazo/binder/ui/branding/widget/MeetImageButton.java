/*
 * Image button whose normal color filter is BrandingManager's meet color filter. It is looked up
 * on each getNormalColorFilter call, so later branding changes are picked up.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageButton;

public class MeetImageButton extends BrandableImageButton {

    public MeetImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MeetImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetImageButton(Context context) {
        super(context);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getMeetColorFilter();
    }

}
