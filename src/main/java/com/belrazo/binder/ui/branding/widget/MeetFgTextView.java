/*
 * Text view that takes both its color filter and its normal text color from BrandingManager's meet
 * foreground values, read fresh on each call. Unlike BrandingTextView, it keeps no record of
 * colors set by callers.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableTextView;

public class MeetFgTextView extends BrandableTextView {

    public MeetFgTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MeetFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetFgTextView(Context context) {
        super(context);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getMeetForegroundColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().getMeetForegroundColor();
    }
}
