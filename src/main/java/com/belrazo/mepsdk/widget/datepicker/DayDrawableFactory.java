/*
 * Builds selection drawables for day decorators. One helper returns a solid oval in a given color.
 * The other returns, on API 21 and later, a ripple with an oval mask whose bounds or hotspot are
 * set according to the platform version.
 */
package com.belrazo.mepsdk.widget.datepicker;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;

import com.prolificinteractive.materialcalendarview.DayViewDecorator;

public abstract class DayDrawableFactory implements DayViewDecorator {

    /**
     * Each call creates a new ShapeDrawable, so the states of a StateListDrawable never share an
     * instance.
     */
    protected static Drawable createOvalDrawable(int selectionColor) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(selectionColor);
        return drawable;
    }

    /**
     * RippleDrawable exists only from API 21, so callers must check the version before calling
     * this.
     */
    @TargetApi(21)
    protected static Drawable createRippleDrawable(int color, Rect bounds) {
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        // The white oval mask only limits the ripple to an oval shape.
        Drawable maskDrawable = createOvalDrawable(Color.WHITE);
        RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, null, maskDrawable);

        // On API 21 the bounds are set directly. On API 22 the hotspot becomes a vertical line
        // through the center; for example, bounds 0,0,100,80 give hotspot 50,0,50,80. Other
        // versions get neither.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            rippleDrawable.setBounds(bounds);
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            int centerX = (bounds.left + bounds.right) / 2;
            rippleDrawable.setHotspotBounds(centerX, bounds.top, centerX, bounds.bottom);
        }
        return rippleDrawable;
    }
}
