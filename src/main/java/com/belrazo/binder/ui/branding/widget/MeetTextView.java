/*
 * Text view colored with BrandingManager's meet color: the meet filter for drawables and the meet
 * color for text. Both are read from the singleton on each call, and there is no caller-chosen
 * custom color.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableTextView;

public class MeetTextView extends BrandableTextView {

    public MeetTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MeetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetTextView(Context context) {
        super(context);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getMeetColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().getMeetColor();
    }
}
