/*
 * Glide bitmap transformation that center-crops the source to a square and paints it as a circle
 * inside an outer border band and an inner ring band. Widths are given in dp and converted once
 * with the system density in the constructor. transform delegates to cropToCircle, which layers
 * three filled circles from largest to smallest. Equality, hash and disk cache key come only from
 * the constant ID, so Glide's caches treat all instances as one transformation whatever their
 * widths and colors.
 */
package com.belrazo.binder.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleBorderTransformation extends BitmapTransformation {

    private static final String ID = "com.belrazo.binder.c.k.e";

    private float borderWidth;
    private float ringWidth;
    private Paint outerBorderPaint;
    private Paint innerBorderPaint;

    public CircleBorderTransformation(int outerBorderWidthInDp, int outerBorderColor, int ringWidthInDp, int ringColor) {
        super();

        // dp to pixels: 2 dp at density 3.0 gives 6 px.
        this.borderWidth = Resources.getSystem().getDisplayMetrics().density * outerBorderWidthInDp;
        this.ringWidth = Resources.getSystem().getDisplayMetrics().density * ringWidthInDp;

        outerBorderPaint = new Paint();
        outerBorderPaint.setDither(true);
        outerBorderPaint.setAntiAlias(true);
        outerBorderPaint.setColor(outerBorderColor);

        innerBorderPaint = new Paint();
        innerBorderPaint.setDither(true);
        innerBorderPaint.setAntiAlias(true);
        innerBorderPaint.setColor(ringColor);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight do not affect the result; its size is the source's shorter side.
        return cropToCircle(pool, toTransform);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleBorderTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        try {
            // getBytes with a charset name declares UnsupportedEncodingException, hence the catch;
            // a failure is only printed.
            messageDigest.update(ID.getBytes("UTF-8"));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    private Bitmap cropToCircle(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Centered square crop: a 300x200 source gives size 200, x = 50 and y = 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // Reuses a pooled bitmap of the exact size and config when the pool yields one, else
        // creates a new one.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        // Each circle paints over the previous one, leaving an outer band borderWidth wide, then a
        // ring band ringWidth wide, then the photo; e.g. size 200 with 6 px and 3 px bands gives a
        // photo radius of 100 - 6 - 3 = 91.
        float r = size / 2f;
        if (outerBorderPaint != null) {
            canvas.drawCircle(r, r, r, outerBorderPaint);
        }

        if (innerBorderPaint != null) {
            canvas.drawCircle(r, r, r - this.borderWidth, innerBorderPaint);
        }


        canvas.drawCircle(r, r, r - this.borderWidth - this.ringWidth, paint);
        return result;
    }

}
