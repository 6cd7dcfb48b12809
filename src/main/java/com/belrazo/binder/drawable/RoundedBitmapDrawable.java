/*
 * Draws a bitmap through a BitmapShader, clipped to a rounded rectangle or an oval, with an
 * optional stroked border whose color can follow drawable state. onBoundsChange and setScaleType
 * recompute shared state in updateShaderMatrix: mappedRect, the rectangle the border stroke is
 * drawn on; fillBounds, the inner area the bitmap fills; and the shader matrix that maps the
 * bitmap into fillBounds. draw only reads that state, so it reflects whatever was last computed.
 * The static wrap turns other drawables into this type, including each layer of a
 * TransitionDrawable, by rendering them to bitmaps with toBitmap.
 */
package com.belrazo.binder.drawable;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.belrazo.util.Log;

import java.lang.ref.WeakReference;

/**
 * Drawable that draws a bitmap with rounded corners or as an oval, with an optional border.
 * <p>
 * Only {@link Drawable#setAlpha(int)} and {@link Drawable#setColorFilter(ColorFilter)}
 * are applied to the bitmap paint.
 * <p>
 * Shape and border are set with {@link #setOval(boolean)}, {@link #setCornerRadius(float)},
 * {@link #setBorderWidth(int)} and {@link #setBorderColor(ColorStateList)}.
 */
public class RoundedBitmapDrawable extends Drawable {
    private static final String TAG = RoundedBitmapDrawable.class.getSimpleName();

    /**
     * Last bounds received in onBoundsChange; every scale type measures against it.
     */
    private final RectF bounds = new RectF();
    /**
     * Area the bitmap is painted into: the image area shrunk by borderWidth on each side, so the
     * bitmap sits inside the border rather than under it.
     */
    private final RectF fillBounds = new RectF();

    // Bitmap rect [0, 0, w, h]
    private final RectF sourceRect = new RectF();
    // Mapped bitmap rect after matrix changed
    private final RectF mappedRect = new RectF();

    // is draw as oval
    private boolean isOval = false;

    /**
     * FIT_XY by default, which takes the default branch of updateShaderMatrix and stretches the
     * bitmap over the whole area inside the border.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

    /**
     * Set on the shader as its local matrix; updateShaderMatrix rewrites it in place and then sets
     * it on the shader again.
     */
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Read once from the bitmap; they fix the intrinsic size and sourceRect for the drawable's
     * lifetime.
     */
    private final int bitmapWidth;
    private final int bitmapHeight;

    private float borderWidth;
    private ColorStateList borderColor;
    private float cornerRadius;

    private final Paint borderPaint;
    private final Paint bitmapPaint;
    private final BitmapShader shader;

    /**
     * The bitmap must be non-null because its size is read at once. borderWidth is used as the
     * stroke width as given, with no density scaling, and a null borderColor becomes opaque black.
     * The shader matrix stays identity until the first bounds change.
     */
    public RoundedBitmapDrawable(Bitmap bitmap, float cornerRadius, int borderWidth, ColorStateList borderColor, boolean isOval) {
        this.isOval = isOval;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor != null ? borderColor : ColorStateList.valueOf(Color.BLACK);

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        this.sourceRect.set(0, 0, bitmapWidth, bitmapHeight);

        this.cornerRadius = cornerRadius;
        this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.shader.setLocalMatrix(shaderMatrix);

        this.bitmapPaint = new Paint();
        this.bitmapPaint.setStyle(Paint.Style.FILL);
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setShader(shader);

        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        // Picks the color for the drawable's current state, falling back to black when the list
        // has no match.
        this.borderPaint.setColor(this.borderColor.getColorForState(getState(), Color.BLACK));
        this.borderPaint.setStrokeWidth(this.borderWidth);
    }

    /**
     * Neither this nor setCornerRadius recomputes geometry or invalidates; the change shows on the
     * next draw.
     */
    public void setOval(boolean isOval) {
        this.isOval = isOval;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Only the stroke width changes here; fillBounds and mappedRect keep the old inset until the
     * next onBoundsChange or scale type change.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.borderPaint.setStrokeWidth(this.borderWidth);
    }

    public void setBorderColor(ColorStateList borderColor) {
        // A null list becomes fully transparent here, unlike the constructors, which fall back to
        // black.
        this.borderColor = borderColor != null ? borderColor : ColorStateList.valueOf(0);
        this.borderPaint.setColor(this.borderColor.getColorForState(getState(), Color.BLACK));
    }

    private void updateShaderMatrix() {
        // Starting values for the full-bounds case; each branch below overwrites them as its scale
        // type needs.
        mappedRect.set(bounds);
        fillBounds.set(borderWidth, borderWidth, mappedRect.width() - borderWidth, mappedRect.height() - borderWidth);

        float scale;
        float dx = 0;
        float dy = 0;

        switch (scaleType) {
            case CENTER:
                // Center bitmap in view, no scaling.
                mappedRect.set(bounds);
                fillBounds.set(borderWidth, borderWidth, mappedRect.width() - borderWidth, mappedRect.height() - borderWidth);
                shaderMatrix.set(null);
                // Translation only, rounded to whole pixels by adding 0.5 before truncating; e.g.
                // fillBounds 90 wide and bitmap 50 wide give (90 - 50) * 0.5 + 0.5 = 20.5, so 20.
                shaderMatrix.setTranslate((int) (((fillBounds.width() - bitmapWidth) * 0.5f) + 0.5f), (int) (((fillBounds.height() - bitmapHeight) * 0.5f) + 0.5f));
                break;

            case CENTER_CROP:
                // Scale the bitmap so it fills the view, then clip it.
                mappedRect.set(bounds);
                fillBounds.set(borderWidth, borderWidth, mappedRect.width() - borderWidth, mappedRect.height() - borderWidth);
                shaderMatrix.set(null);
                // Cross-multiplied aspect test: true when the bitmap is relatively wider than
                // fillBounds, so height sets the scale and the excess width is cropped. E.g. a
                // 400x200 bitmap in a 100x100 fillBounds: 40000 > 20000, scale = 0.5, the scaled
                // image is 200 wide and dx = -50, trimming 50 px from each side.
                if (bitmapWidth * fillBounds.height() > fillBounds.width() * bitmapHeight) {
                    scale = fillBounds.height() / (float) bitmapHeight;
                    dx = (fillBounds.width() - (float) bitmapWidth * scale) * 0.5f;
                } else {
                    scale = fillBounds.width() / (float) bitmapWidth;
                    dy = (fillBounds.height() - (float) bitmapHeight * scale) * 0.5f;
                }
                shaderMatrix.setScale(scale, scale);
                // Adds borderWidth so the scaled image starts at fillBounds' top-left corner
                // rather than under the border.
                shaderMatrix.postTranslate(((int) (dx + 0.5f)) + borderWidth, ((int) (dy + 0.5f)) + borderWidth);
                break;

            case CENTER_INSIDE:
                // Center bitmap in view, scaling down if needed.
                shaderMatrix.set(null);
                // Scale stays 1 when the bitmap already fits; otherwise the smaller ratio makes
                // both sides fit. E.g. bounds 100x50 and a 200x200 bitmap give min(0.5, 0.25) =
                // 0.25, a 50x50 image, dx = 25 and dy = 0.
                if (bitmapWidth <= bounds.width() && bitmapHeight <= bounds.height()) {
                    scale = 1.0f;
                } else {
                    scale = Math.min(bounds.width() / (float) bitmapWidth, bounds.height() / (float) bitmapHeight);
                }
                dx = (int) (((bounds.width() - bitmapWidth * scale) * 0.5f) + 0.5f);
                dy = (int) (((bounds.height() - bitmapHeight * scale) * 0.5f) + 0.5f);
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(dx, dy);

                // The placed image rect becomes mappedRect. After it is inset into fillBounds, the
                // matrix is replaced so the whole bitmap exactly fills the space inside the
                // border.
                mappedRect.set(sourceRect);
                shaderMatrix.mapRect(mappedRect);
                fillBounds.set(mappedRect.left + borderWidth, mappedRect.top + borderWidth, mappedRect.right - borderWidth, mappedRect.bottom - borderWidth);
                shaderMatrix.setRectToRect(sourceRect, fillBounds, Matrix.ScaleToFit.FILL);
                break;

            case FIT_CENTER:
                // Scale bitmap as big as possible within view;
                // bitmap dimensions = fillBounds dimensions.
                mappedRect.set(sourceRect);
                // ScaleToFit.CENTER keeps the aspect ratio and centers. Mapping sourceRect through
                // it yields the image rect, which the border then eats into, and the final FILL
                // matrix squeezes the whole bitmap into the remaining fillBounds.
                shaderMatrix.setRectToRect(sourceRect, bounds, Matrix.ScaleToFit.CENTER);
                shaderMatrix.mapRect(mappedRect);
                fillBounds.set(mappedRect.left + borderWidth, mappedRect.top + borderWidth, mappedRect.right - borderWidth, mappedRect.bottom - borderWidth);
                shaderMatrix.setRectToRect(sourceRect, fillBounds, Matrix.ScaleToFit.FILL);
                break;

            case FIT_END:
                // Scale bitmap as big as possible within view;
                // bitmap dimensions = fillBounds dimensions.
                mappedRect.set(sourceRect);
                // Same steps as FIT_CENTER, but the image is aligned to the right or bottom of
                // bounds.
                shaderMatrix.setRectToRect(sourceRect, bounds, Matrix.ScaleToFit.END);
                shaderMatrix.mapRect(mappedRect);
                fillBounds.set(mappedRect.left + borderWidth, mappedRect.top + borderWidth, mappedRect.right - borderWidth, mappedRect.bottom - borderWidth);
                shaderMatrix.setRectToRect(sourceRect, fillBounds, Matrix.ScaleToFit.FILL);
                break;

            case FIT_START:
                // Scale bitmap as big as possible within view;
                // bitmap dimensions = fillBounds dimensions.
                mappedRect.set(sourceRect);
                // Same steps as FIT_CENTER, but the image is aligned to the left or top of bounds.
                shaderMatrix.setRectToRect(sourceRect, bounds, Matrix.ScaleToFit.START);
                shaderMatrix.mapRect(mappedRect);
                fillBounds.set(mappedRect.left + borderWidth, mappedRect.top + borderWidth, mappedRect.right - borderWidth, mappedRect.bottom - borderWidth);
                shaderMatrix.setRectToRect(sourceRect, fillBounds, Matrix.ScaleToFit.FILL);
                break;

            default:
                // Fill view, whatever the bitmap dimensions is.
                // bitmap dimensions = fillBounds dimensions.
                mappedRect.set(bounds);
                // Covers FIT_XY and any scale type without its own case, such as MATRIX: the
                // bitmap is stretched over bounds minus the border, ignoring its aspect ratio.
                fillBounds.set(0 + borderWidth, 0 + borderWidth, mappedRect.width() - borderWidth, mappedRect.height() - borderWidth);
                shaderMatrix.set(null);
                shaderMatrix.setRectToRect(sourceRect, fillBounds, Matrix.ScaleToFit.FILL);
                break;
        }

        // Shrink by half the border width
        mappedRect.inset(borderWidth / 2f, borderWidth / 2f);
        // The half-width inset above matters because a stroke is centered on its path: borderWidth
        // 4 gives a 2-px inset, so the stroke spans from the image edge to where fillBounds
        // begins. The matrix is then handed to the shader again so the next draw uses it.
        shader.setLocalMatrix(shaderMatrix);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // Null means FIT_XY. The matrix is recomputed only when the type actually changes, so
        // setting the same type twice does nothing.
        if (scaleType == null) {
            scaleType = ImageView.ScaleType.FIT_XY;
        }

        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            updateShaderMatrix();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // With a border, the stroke goes on mappedRect first and the bitmap fills fillBounds; with
        // no border the inset is zero, so fillBounds covers the whole image area.
        if (isOval) {
            if (borderWidth > 0) {
                canvas.drawOval(mappedRect, borderPaint);
                canvas.drawOval(fillBounds, bitmapPaint);
            } else {
                canvas.drawOval(fillBounds, bitmapPaint);
            }
        } else {
            if (borderWidth > 0) {
                canvas.drawRoundRect(mappedRect, cornerRadius, cornerRadius, borderPaint);
                // Inner radius is the outer radius less the border, clamped at zero, so the
                // bitmap's corners follow the inside of the stroke: radius 10 with a 4-px border
                // gives 6, and radius 3 gives 0.
                canvas.drawRoundRect(fillBounds, Math.max(cornerRadius - borderWidth, 0), Math.max(cornerRadius - borderWidth, 0), bitmapPaint);
            } else {
                canvas.drawRoundRect(fillBounds, cornerRadius, cornerRadius, bitmapPaint);
            }
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // Intrinsic size is the source bitmap's pixel size, whatever the scale type or border.
        return bitmapHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        // Only the border color can depend on state, so the drawable is stateful exactly when that
        // list is.
        return borderColor.isStateful();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        updateShaderMatrix();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Falls back to 0, fully transparent, when the list has no entry for the state. Returning
        // true on a change tells the framework the drawable needs redrawing.
        int newColor = borderColor.getColorForState(state, 0);
        if (borderPaint.getColor() != newColor) {
            borderPaint.setColor(newColor);
            return true;
        }
        return super.onStateChange(state);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter affect the bitmap only; the border keeps its own color.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Return the underlying bitmap
     *
     * @param drawable any drawable
     * @return underlying bitmap of drawable, or null
     */
    public static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap rather than a rendered copy.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        Bitmap bitmap = null;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without a positive intrinsic size, such as a ColorDrawable, which reports -1,
        // yield null.
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Rendering sets the given drawable's own bounds to the new bitmap's size, and that
            // change stays after the call.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Return the rounded drawable
     *
     * @param drawable     any drawable, may be null
     * @param cornerRadius rounded corner radius
     * @param borderWidth  rounded border width
     * @param borderColor  rounded border color, or TRANSPARENT
     * @return rounded drawable, or the given drawable if it cannot be wrapped
     */
    public static Drawable wrap(Drawable drawable, float cornerRadius, int borderWidth, ColorStateList borderColor, boolean isOval) {
        // State lists come back unwrapped; a null drawable skips every branch and is returned as
        // null.
        if (drawable instanceof StateListDrawable) {
            // State lists are returned unchanged
            return drawable;
        } else if (drawable != null) {
            if (drawable instanceof TransitionDrawable) {
                TransitionDrawable transitionDrawable = (TransitionDrawable) drawable;
                int count = transitionDrawable.getNumberOfLayers();
                Drawable[] drawables = new Drawable[count];
                // Layers are converted one by one: ColorDrawable layers stay as they are, and a
                // layer that cannot be rendered to a bitmap is also kept unwrapped, so the new
                // TransitionDrawable has the same layer count.
                for (int i = 0; i < count; i++) {
                    Drawable d = transitionDrawable.getDrawable(i);
                    if (d instanceof ColorDrawable) {
                        drawables[i] = d;
                    } else {
                        Bitmap layerBitmap = toBitmap(transitionDrawable.getDrawable(i));
                        Drawable item = layerBitmap != null ? new RoundedBitmapDrawable(layerBitmap, cornerRadius, borderWidth, borderColor, isOval) : d;
                        drawables[i] = item;
                    }
                }
                return new TransitionDrawable(drawables);
            } else {
                Bitmap bitmap = toBitmap(drawable);
                if (bitmap != null) {
                    // A TaskBitmapDrawable's loading task is passed to the extended constructor;
                    // other drawables use the plain one.
                    if (drawable instanceof TaskBitmapDrawable) {
                        AsyncTask<Object, Void, BitmapDrawable> task = ((TaskBitmapDrawable) drawable).getTask();
                        return new RoundedBitmapDrawable(bitmap, cornerRadius, borderWidth, borderColor, isOval, task);
                    } else {
                        return new RoundedBitmapDrawable(bitmap, cornerRadius, borderWidth, borderColor, isOval);
                    }
                } else {
                    // On failure, the original drawable is returned below unchanged.
                    Log.w(TAG, "Failed to create bitmap from drawable!");
                }
            }
        }
        return drawable;
    }

    /**
     * Extended constructor that accepts the AsyncTask which loaded the encapsulated bitmap.
     *
     * @param bitmap
     * @param cornerRadius
     * @param borderWidth
     * @param borderColor
     * @param isOval
     * @param task         the AsyncTask used to load the encapsulated bitmap
     */
    public RoundedBitmapDrawable(Bitmap bitmap, float cornerRadius, int borderWidth, ColorStateList borderColor, boolean isOval, AsyncTask<Object, Void, BitmapDrawable> task) {
        new WeakReference<AsyncTask<Object, Void, BitmapDrawable>>(task);
        // From here the setup matches the plain constructor field for field, so a change to one
        // must be made in both.
        this.isOval = isOval;

        this.borderWidth = borderWidth;
        this.borderColor = borderColor != null ? borderColor : ColorStateList.valueOf(Color.BLACK);

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        this.sourceRect.set(0, 0, bitmapWidth, bitmapHeight);

        this.cornerRadius = cornerRadius;
        this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.shader.setLocalMatrix(shaderMatrix);

        this.bitmapPaint = new Paint();
        this.bitmapPaint.setStyle(Paint.Style.FILL);
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setShader(shader);

        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(this.borderColor.getColorForState(getState(), Color.BLACK));
        this.borderPaint.setStrokeWidth(this.borderWidth);
    }

}
