/*
 * Image span that centers its drawable on the middle of the surrounding text. getSize sets the
 * line's font metrics around the drawable's height, and draw shifts the drawable to that middle.
 * setDrawableCompat swaps in a new drawable by reflection.
 */
package com.belrazo.binder.ui.bbcode;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.reflect.Field;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    public void setDrawableCompat(final Drawable drawable) {
        try {
            // Writes the superclass field named mDrawable by reflection; any failure is only
            // printed and the old drawable stays.
            Field field = this.getClass().getSuperclass().getDeclaredField("mDrawable");
            field.setAccessible(true);
            field.set(this, drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end,
                     final float x, final int top, final int y, final int bottom, final Paint paint) {

        final Drawable b = getDrawable();
        canvas.save();

        final Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        // Example: ascent -20, descent 5 and a drawable bottom of 30 give (5 - 20 - 30) / 2 = -22.
        // That puts the 30-pixel image around y - 7, the text's middle.
        final int yy = y + (fm.descent + fm.ascent - b.getBounds().bottom) / 2;
        canvas.translate(x, yy);

        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start,
                       final int end, final Paint.FontMetricsInt fm) {

        final Drawable d = getDrawable();
        final Rect rect = d.getBounds();

        if (fm != null) {
            final Paint.FontMetricsInt pfm = paint.getFontMetricsInt();

            // Example: font top -24 and bottom 6 give halfHeight 15 and fontHeight 7. A 40-pixel
            // drawable gives drawHalf 20, so ascent is -27 and descent is 13.
            final int halfHeight = (pfm.bottom - pfm.top) / 2;
            final int drawHeight = rect.bottom - rect.top;
            final int drawHalf = drawHeight / 2;
            final int fontHeight = halfHeight / 2;
            fm.ascent = -(drawHalf + fontHeight);
            fm.descent = drawHalf - fontHeight;
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }

        // The width is taken as the bounds' right edge.
        return rect.right;
    }
}
