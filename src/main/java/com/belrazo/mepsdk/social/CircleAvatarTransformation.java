/*
 * Glide transformation that draws a square avatar: a circle filled with either the branding colour
 * or a light grey, topped by centered text or by a shrunken, center-cropped copy of the source
 * image. The constructor fixes the colours and the text. updateDiskCacheKey hashes these together
 * with the class name, and transform hands the work to drawAvatar, which reuses a pooled bitmap
 * when Glide has one.
 */
package com.belrazo.mepsdk.social;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.mepsdk.R;

public class CircleAvatarTransformation extends BitmapTransformation {
    private Paint circlePaint = new Paint();
    private String text;
    private Paint textPaint;

    /**
     * When filled is true the circle uses the branding colour, otherwise a fixed grey. A non-empty
     * text is drawn in place of the image.
     */
    CircleAvatarTransformation(boolean filled, String text) {
        this.circlePaint.setDither(true);
        this.circlePaint.setAntiAlias(true);
        this.textPaint = new Paint();
        this.textPaint.setColor(BrandingManager.getInstance().getBrandingForegroundColor());
        this.text = text;
        if (filled) {
            this.circlePaint.setColor(BrandingManager.getInstance().getBrandingColor());
        } else {
            this.circlePaint.setColor(Color.parseColor("#E4E4E6"));
        }
    }

    // the cache key covers what changes the output: the circle colour and the text
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + circlePaint.getColor() + text)
                .getBytes(Charset.forName("UTF-8")));
    }

    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
        return drawAvatar(bitmapPool, bitmap, outWidth, outHeight);
    }

    /**
     * The output is a min×min square, where min is the smaller requested side. scale is the larger
     * of the two ratios, so the source covers the square, as in a center crop. For a 200×100
     * source and a 100×100 output: scale = max(0.5, 1.0) = 1.0, the scaled size is 200×100,
     * offsetX = -50 and offsetY = 0.
     */
    public Bitmap drawAvatar(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        int min = Math.min(outWidth, outHeight);
        float radius = ((float) min) / 2.0f;
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        float scale = Math.max(((float) min) / ((float) srcWidth), ((float) min) / ((float) srcHeight));
        float scaledWidth = ((float) srcWidth) * scale;
        float scaledHeight = ((float) srcHeight) * scale;
        float offsetX = (((float) min) - scaledWidth) / 2.0f;
        float offsetY = (((float) min) - scaledHeight) / 2.0f;
        Matrix matrix = new Matrix();
        // The extracted region is scaled to half the square's size, so the picture occupies the
        // middle quarter of the area inside the circle.
        matrix.postScale(0.5f * scale, 0.5f * scale);
        // Dividing the offsets and the side by scale maps them back to source pixels. In the
        // example above, the crop starts at x 50, y 0 and covers 100×100 source pixels, which the
        // matrix shrinks to 50×50.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (int) (-offsetX / scale), (int) (-offsetY / scale), (int) (min / scale), (int) (min / scale), matrix, true);
        // Glide's pool is tried first; a new ARGB_8888 bitmap is allocated only when the pool
        // returns none.
        Bitmap result = pool.get(min, min, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // This paint is used only for the image, so the foreground colour filter does not affect
        // the circle or the text.
        paint.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());
        if (this.circlePaint != null) {
            // The radius is reduced by the dimen_4 size, which leaves a margin between the circle
            // and the square's edges.
            canvas.drawCircle(radius, radius, radius - BinderSdkController.getDimensionPixelSize2(R.dimen.dimen_4), this.circlePaint);
        }
        if (!StringUtil.isNullOrEmpty(this.text)) {
            // The text size is a fixed 50 pixels and does not scale with min.
            this.textPaint.setTextSize(50.0f);
            this.textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetricsInt fontMetricsInt = this.textPaint.getFontMetricsInt();
            // Example baseline: with min 100, font top -40 and bottom 10, the baseline is (100 -
            // 10 - 40) / 2 + 40 = 65.
            Rect rect = new Rect(0, 0, min, min);
            // baseline that centers the text vertically inside rect
            canvas.drawText(this.text, (float) rect.centerX(), (float) (rect.top + (((rect.bottom - rect.top) - fontMetricsInt.bottom) + fontMetricsInt.top) / 2 - fontMetricsInt.top), this.textPaint);
        } else {
            // Places the half-size image so it sits centered in the square.
            canvas.drawBitmap(cropped, (min - cropped.getWidth()) / 2, (min - cropped.getHeight()) / 2, paint);
        }
        return result;
    }

}
