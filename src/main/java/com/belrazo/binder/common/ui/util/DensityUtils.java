package com.belrazo.binder.common.ui.util;

import android.content.Context;
import android.graphics.PointF;
import android.util.TypedValue;

/**
 * Screen unit conversions and the plane geometry that drawing code measures with.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    public static float distance(PointF p1, PointF p2) {
        return (float) Math.hypot(p2.x - p1.x, p2.y - p1.y);
    }

    public static PointF midPoint(PointF p1, PointF p2) {
        return new PointF((p1.x + p2.x) / 2f, (p1.y + p2.y) / 2f);
    }

    /**
     * The point as far beyond end as end lies from start, on the line through both.
     */
    public static PointF extrapolate(PointF start, PointF end) {
        return new PointF(2 * end.x - start.x, 2 * end.y - start.y);
    }
}
