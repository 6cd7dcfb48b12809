/*
 * Draws a filled circle with a white ring, and the position number centred in it when the number
 * is non-zero. The view always measures itself to the circle's size plus the ring width, so its
 * margins place it exactly. The translucent flag halves the alpha of both paints.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belrazo.binder.common.ui.util.DensityUtils;

/**
 * Position Marker
 */
public class PositionMarker extends View {

    /**
     * This is public and mutable; it is read only when a marker is constructed.
     */
    public static int defaultColor = Color.parseColor("#5392FF");

    private int radius;
    private int strokeWidth;
    private int position;

    private Paint fillPaint;
    private Paint strokePaint;

    public PositionMarker(Context context, int position) {
        this(context, position, true);
    }

    public PositionMarker(Context context, int position, boolean translucent) {
        super(context);
        this.position = position;
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        if (translucent) {
            strokePaint.setAlpha(0x7F);
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        strokeWidth = DensityUtils.dpToPx(context, 2);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setTextSize(DensityUtils.spToPx(context, 17));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(defaultColor);
        fillPaint.setStyle(Paint.Style.FILL);
        if (translucent) {
            fillPaint.setAlpha(0x7F);
        }
        fillPaint.setStrokeWidth(0);

        // The radius is 20dp. With the 2dp stroke on each side, the view is 44dp, the same marker
        // size that PositionCommentPreview assumes.
        radius = DensityUtils.dpToPx(context, 40) / 2;
    }

    @Override
    public CharSequence getContentDescription() {
        return String.format("Position%d", position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is inset by the stroke width so the ring is not clipped at the view's edge.
        int cx = radius + strokeWidth;
        int cy = radius + strokeWidth;
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, strokePaint);

        // Position 0 draws a bare circle.
        if (position == 0) return;

        // recalculate to center the text
        cx = (radius + strokeWidth);
        cx -= (int) (strokePaint.measureText(String.valueOf(position)) / 2f);
        // Subtracting half of ascent plus descent moves the baseline so the glyphs sit centred on
        // cy.
        cy = (int) (radius + strokeWidth - (strokePaint.descent() + strokePaint.ascent()) / 2);

        canvas.drawText(String.valueOf(position), cx, cy, strokePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, at density 2 the radius is 40 and the stroke is 4, so the size is 88x88px
        // whatever the parent asks for.
        int w = 2 * radius + 2 * strokeWidth;
        int h = 2 * radius + 2 * strokeWidth;
        setMeasuredDimension(w, h);
    }
}
