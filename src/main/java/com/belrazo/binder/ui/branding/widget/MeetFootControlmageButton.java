/*
 * Image button whose normal color filter is BrandingManager's meet color filter, the same one
 * MeetImageButton uses, not the meet foreground filter used by MeetFgImageButton. The filter is
 * fetched from the singleton on every call.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableImageButton;

public class MeetFootControlmageButton extends BrandableImageButton {

    public MeetFootControlmageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MeetFootControlmageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetFootControlmageButton(Context context) {
        super(context);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getMeetColorFilter();
    }

}
