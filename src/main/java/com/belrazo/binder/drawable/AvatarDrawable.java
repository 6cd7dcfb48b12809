/*
 * Paints a bitmap inside a circle framed by two bands, an outer border and an inner ring. Their
 * widths are given in dp and converted to pixels with the system density in the constructor. draw
 * does all the work on each call, building a new scaled shader from the canvas size, and returns
 * early when no bitmap was given.
 */
package com.belrazo.binder.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderSdkController;

public class AvatarDrawable extends Drawable {
    private Paint backgroundPaint;
    private Paint textPaint;
    private Paint borderPaint;
    private Paint innerBorderPaint;
    private float borderWidth;
    private float innerBorderWidth;
    private Bitmap bitmap;

    public AvatarDrawable(Bitmap bitmap, int borderWidthInDp, int borderColor, int ringWidthInDp, int ringColor) {
        // Delegates with a text height of 33 and "-" as the text.
        this(bitmap, 33, "-", borderWidthInDp, borderColor, ringWidthInDp, ringColor);
    }

    private String textOrDefault(String s) {
        return TextUtils.isEmpty(s) ? "-" : s;
    }

    public AvatarDrawable(Bitmap bitmap, int txtHeight, String text, int borderWidth, int borderColor, int ringWidth, int ringColor) {
        textOrDefault(text);
        this.bitmap = bitmap;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("white"));
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(BinderSdkController.getColor2(android.R.color.darker_gray));

        // Widths arrive in dp and become pixels with the system density; e.g. 2 dp at density 2.0
        // is 4 px.
        this.borderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidth;
        this.innerBorderWidth = Resources.getSystem().getDisplayMetrics().density * ringWidth;

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);

        innerBorderPaint = new Paint();
        innerBorderPaint.setDither(true);
        innerBorderPaint.setAntiAlias(true);
        innerBorderPaint.setColor(ringColor);
    }

    @Override
    public void draw(Canvas canvas) {
        // With no bitmap nothing at all is drawn, not even the border or ring.
        if (bitmap == null) return;

        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // Radius fits the shorter canvas side, and the scale makes the bitmap's shorter side equal
        // the diameter: an 80x100 canvas and a 200x300 bitmap give radius 40 and scale 80/200 =
        // 0.4. The shader has no translation, so the image is anchored at its top-left corner, not
        // centered.
        float radius = Math.min(w, h) / 2f;
        float scale = (radius * 2f) / Math.min(bitmap.getHeight(), bitmap.getWidth());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        // Circles are centered at (radius, radius), so on a non-square canvas they sit against the
        // left or top edge.
        canvas.drawCircle(radius, radius, radius, paint);

        // Later circles paint over earlier ones: the border disc covers the full circle, the ring
        // disc is borderWidth smaller, and the bitmap is drawn again on top, smaller by both
        // widths, leaving two visible bands.
        if (borderPaint != null) {
            canvas.drawCircle(radius, radius, radius, borderPaint);
        }

        if (innerBorderPaint != null) {
            canvas.drawCircle(radius, radius, radius - this.borderWidth, innerBorderPaint);
        }

        canvas.drawCircle(radius, radius, radius - this.borderWidth - this.innerBorderWidth, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter go only to the text and background paints; the border, ring and
        // bitmap paints keep their own settings.
        textPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
        backgroundPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
