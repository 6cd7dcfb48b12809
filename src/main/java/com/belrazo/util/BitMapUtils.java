/*
 * Produces ring-framed circular avatar bitmaps and uniformly scaled icon bitmaps through one
 * shared instance. The avatar method picks a source image, either a decoded file or the default
 * avatar drawable rasterized by the static getBitmap(Drawable). It scales that image to a
 * width-by-width square, paints it through a shader inside concentric circles on a fresh canvas,
 * then recycles the intermediates. The ring style follows AnnotationStyle's locked flag, and the
 * stroke Paint is kept in a field that each avatar call replaces.
 */
package com.belrazo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.core.R;

public class BitMapUtils {

    private static BitMapUtils instance = new BitMapUtils();
    /**
     * Recreated on every avatar call, so a value left by one call does not carry into the next.
     */
    private Paint mStrokePaint;

    private Paint backgroundPaint;
    private Paint textPaint;

    private BitMapUtils() {
    }

    public static BitMapUtils getInstance() {
        return instance;
    }

    /**
     * @param key 本地图片的路径，isLocal 为 true 时使用
     * @param width 这里有可能不是view真实的width 可能是分配的dp值，所以最终在切割的时候一定要用width作为切割的基准
     * @param sp
     * @param isLocal  是否是本地化的
     * @param isDefault
     * @return
     */
    public Bitmap getBitmap(String key, float width, float sp, boolean isLocal, boolean isDefault) {
        // Any failure in decoding, scaling or drawing, including a null decoded bitmap, ends in
        // the catch below and returns null rather than throwing.
        try {
            if (isDefault) {
                Bitmap defaultBitmap = getBitmap(AnnotationStyle.getInstance().getResources().getDrawable(R.drawable.user_default_avatar));
                // Independent x and y factors stretch the source to exactly width by width; e.g. a
                // 200x150 image at width 100 gets 0.5 and about 0.667, giving a 100x100 bitmap.
                float scaleWidth = width / defaultBitmap.getWidth();
                float scaleHeight = width / defaultBitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap temp = Bitmap.createBitmap(defaultBitmap, 0, 0, defaultBitmap.getWidth(), defaultBitmap.getHeight(), matrix, true);
                // The output square matches the scaled bitmap, so the shader, anchored at the
                // canvas origin, lines the image up with the circles centred at (radius, radius).
                Bitmap baseBitmap = Bitmap.createBitmap((int) width, (int) width, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(baseBitmap);
                Paint mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setShader(new BitmapShader(temp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                mStrokePaint = new Paint();
                mStrokePaint.setAntiAlias(true);
                if (AnnotationStyle.getInstance().isLocked()) {
                    mStrokePaint.setColor(Color.parseColor("#BCC2CC"));
                } else {
                    mStrokePaint.setColor(Color.WHITE);
                }
                // Centres and radii are truncated to int; width 101 gives radius 50.5, drawn as
                // centre 50 and radius 50 on a 101-pixel bitmap.
                float radius = width / 2;
                // The full-size circle in the stroke color is the outermost ring; later circles
                // paint over its middle.
                canvas.drawCircle((int) radius, (int) radius, (int) radius, mStrokePaint);
                // Locked: with width 100 the colored circle has radius 50, the white one 47 and
                // the image 44, leaving a 3-pixel colored ring outside a 3-pixel white one;
                // unlocked, the image at radius 47 leaves only a 3-pixel white ring.
                if (AnnotationStyle.getInstance().isLocked()) {
                    Paint paint2 = new Paint();
                    paint2.setColor(Color.WHITE);
                    paint2.setAntiAlias(true);
                    canvas.drawCircle((int) radius, (int) radius, (int) (radius - 3), paint2);
                    canvas.drawCircle((int) radius, (int) radius, (int) (radius - 6), mPaint);
                } else {
                    canvas.drawCircle((int) radius, (int) radius, (int) (radius - 3), mPaint);
                }
                // Only baseBitmap is returned; the source and scaled intermediates are recycled to
                // free their pixel memory once drawn.
                if (defaultBitmap != null)
                    defaultBitmap.recycle();
                if (temp != null)
                    temp.recycle();
                return baseBitmap;
            } else {
                if (isLocal) {
                    // decodeFile returns null for a missing or undecodable file, which makes
                    // getWidth throw and the method return null.
                    Bitmap BitMap = BitmapFactory.decodeFile(key);
                    float scaleWidth = width / BitMap.getWidth();
                    float scaleHeight = width / BitMap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    Bitmap temp = Bitmap.createBitmap(BitMap, 0, 0, BitMap.getWidth(), BitMap.getHeight(), matrix, true);
                    Bitmap baseBitmap = Bitmap.createBitmap((int) width, (int) width, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(baseBitmap);
                    Paint mPaint = new Paint();
                    mPaint.setAntiAlias(true);
                    mPaint.setShader(new BitmapShader(temp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    mStrokePaint = new Paint();
                    mStrokePaint.setAntiAlias(true);
                    if (AnnotationStyle.getInstance().isLocked()) {
                        mStrokePaint.setColor(Color.parseColor("#BCC2CC"));
                    } else {
                        mStrokePaint.setColor(Color.WHITE);
                    }
                    float radius = width / 2;
                    canvas.drawCircle((int) radius, (int) radius, (int) radius, mStrokePaint);
                    if (AnnotationStyle.getInstance().isLocked()) {
                        Paint paint2 = new Paint();
                        paint2.setColor(Color.WHITE);
                        paint2.setAntiAlias(true);
                        canvas.drawCircle((int) radius, (int) radius, (int) (radius - 3), paint2);
                        canvas.drawCircle((int) radius, (int) radius, (int) (radius - 6), mPaint);
                    } else {
                        canvas.drawCircle((int) radius, (int) radius, (int) (radius - 3), mPaint);
                    }
                    if (BitMap != null)
                        BitMap.recycle();
                    if (temp != null)
                        temp.recycle();
                    return baseBitmap;
                } else {
                    // Neither default nor local: key is not read, and the default avatar is drawn
                    // exactly as in the isDefault branch.
                    Bitmap defaultBitmap = getBitmap(AnnotationStyle.getInstance().getResources().getDrawable(R.drawable.user_default_avatar));
                    float scaleWidth = width / defaultBitmap.getWidth();
                    float scaleHeight = width / defaultBitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    Bitmap temp = Bitmap.createBitmap(defaultBitmap, 0, 0, defaultBitmap.getWidth(), defaultBitmap.getHeight(), matrix, true);
                    Bitmap baseBitmap = Bitmap.createBitmap((int) width, (int) width, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(baseBitmap);
                    Paint mPaint = new Paint();
                    mPaint.setAntiAlias(true);
                    mPaint.setShader(new BitmapShader(temp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    mStrokePaint = new Paint();
                    mStrokePaint.setAntiAlias(true);
                    if (AnnotationStyle.getInstance().isLocked()) {
                        mStrokePaint.setColor(Color.parseColor("#BCC2CC"));
                    } else {
                        mStrokePaint.setColor(Color.WHITE);
                    }
                    float radius = width / 2;
                    canvas.drawCircle((int) radius, (int) radius, (int) radius, mStrokePaint);
                    if (AnnotationStyle.getInstance().isLocked()) {
                        Paint paint2 = new Paint();
                        paint2.setColor(Color.WHITE);
                        paint2.setAntiAlias(true);
                        canvas.drawCircle((int) radius, (int) radius, (int) (radius - 3), paint2);
                        canvas.drawCircle((int) radius, (int) radius, (int) (radius - 6), mPaint);
                    } else {
                        canvas.drawCircle((int) radius, (int) radius, (int) (radius - 3), mPaint);
                    }
                    if (defaultBitmap != null)
                        defaultBitmap.recycle();
                    if (temp != null)
                        temp.recycle();
                    return baseBitmap;
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes an image file and scales it uniformly to 28 times width pixels wide, height kept in
     * proportion; returns null when decoding fails, while other exceptions propagate.
     */
    public Bitmap getCheckBoxBitMap(String path, float width) {
        Bitmap BitMap = BitmapFactory.decodeFile(path);
        if (BitMap == null) {
            return null;
        }
        // E.g. a 56-pixel-wide file with width 2 gets scale 28/56*2 = 1.0 and keeps its size.
        float scale = 28f / BitMap.getWidth() * width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(BitMap, 0, 0, BitMap.getWidth(), BitMap.getHeight(), matrix, true);
    }

    /**
     * Scales a drawable resource uniformly so its height equals height; a 48-pixel-tall resource
     * at height 24 scales by 0.5 in both directions. Any exception, such as an undecodable id,
     * returns null.
     */
    public Bitmap getItemBitMap(int id, float height) {
        try {
            Bitmap BitMap = BitmapFactory.decodeResource(AnnotationStyle.getInstance().getResources(), id);
            float scale = height / BitMap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(BitMap, 0, 0, BitMap.getWidth(), BitMap.getHeight(), matrix, true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rasterizes a drawable at its intrinsic size into a new ARGB bitmap; createBitmap throws for
     * non-positive sizes, as for drawables without an intrinsic size, which inside the avatar
     * method becomes a null result.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without these bounds the drawable keeps its previous ones, which default to empty, and
        // draws nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
