/*
 * Draws one rounded square filled with a set colour, which serves as a colour swatch.
 * getFilledColor returns that colour for the click handler.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class FilledColorView extends View {

    private RectF bounds = new RectF();
    private Paint paint = new Paint();
    private int filledColor;

    public FilledColorView(Context context) {
        super(context);
    }

    public int getFilledColor() {
        return filledColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The square takes the shorter side and sits at the top left. For example, a 120 by 60
        // view draws a 60 by 60 square with 15 px corners.
        int w = getWidth();
        int h = getHeight();

        if (w > h) {
            w = h;
        } else if (w < h) {
            h = w;
        }

        paint.setAntiAlias(true);
        paint.setColor(filledColor);
        paint.setStyle(Paint.Style.FILL);

        bounds.set(0, 0, w, h);
        final float radius = 15f;
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    /**
     * This does not trigger a redraw, so the new colour appears on the next draw.
     */
    public void setFilledColor(int newColor) {
        this.filledColor = newColor;
    }

    @Override
    public void setSelected(boolean selected)
    {
        invalidate();
    }

}
