/*
 * Draws a signature annotation from an image file on disk. If the local file is missing,
 * drawInternal first asks a resource loader to fetch it from href. It then decodes the image and
 * draws it rotated about the element's center. Depending on the shared AnnotationStyle mode, it
 * also adds a background, an outline, a highlight frame and a column of dot points. Handles are a
 * bitmap decoded from the style's align path, skipped in mode 3. Bitmaps are decoded on every draw
 * and recycled after use, so nothing is cached between frames.
 */
package app.annotation.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.ToolType;

import java.util.List;

public class SignatureElement extends DrawableElement {
    /**
     * Created lazily and then kept; its stroke width follows the style opacity as read at first
     * use only.
     */
    private Paint selectionPaint;

    private Paint getSelectionPaint() {
        if (selectionPaint == null) {
            selectionPaint = new Paint();
            selectionPaint.setAntiAlias(true);
            selectionPaint.setAlpha(0);
            selectionPaint.setStyle(Paint.Style.STROKE);
            selectionPaint.setStrokeWidth(AnnotationStyle.getInstance().getOpacity() * 1.0F);
            selectionPaint.setColor(Color.parseColor("#40AD75"));
        }
        return selectionPaint;
    }

    /**
     * A fresh paint on each call. The caller passes rectF height / 50, so a 100 px tall rect gives
     * a stroke width of 4 after the doubling.
     */
    private Paint createHandlePaint(float strokeWidth) {
        Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        handlePaint.setColor(Color.parseColor("#E1E5EB"));
        handlePaint.setStrokeWidth(strokeWidth * 2.0f);
        return handlePaint;
    }

    @Override
    public void drawInternal(Canvas canvas, boolean shouldFillBackground, Paint bgPaint) {
        if (canvas == null) {
            return;
        }
        // The element's own loader is tried first, then the parent group's; with neither, nothing
        // is requested.
        if (filePath == null || !fileExists(filePath)) {
            if (getResourceLoader() != null) {
                getResourceLoader().load(href);
            } else if (getParent() != null && getParent().getResourceLoader() != null) {
                getParent().getResourceLoader().load(href);
            }
        }
        if (!fileExists(filePath) && !fileExists(filePath)) {
            return;
        }
        // save is paired with the restore at the end, which also runs when decoding fails, so the
        // translate and rotate below never reach later drawing.
        canvas.save();
        Bitmap bitmap = null;
        if (filePath != null) {
            bitmap = BitmapFactory.decodeFile(filePath);
        }
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            Rect src = new Rect(0, 0, bitmapWidth, bitmapHeight);
            Rect des;
            // A keepAspect element uses the anchor point and the extra width and height; otherwise
            // the origin with the normal width and height. Both are made relative to the position,
            // since the canvas is translated to it below.
            if (keepAspect) {
                // Example: originX 100, center x 150 and width 100 give left -50 and right 50, a
                // rect centered on the translated origin.
                int left = (int) (originX - getCenter().x);
                int top = (int) (originY - getCenter().y);
                int right = (int) boundWidth + (int) (originX - getCenter().x);
                int bottom = (int) boundHeight + (int) (originY - getCenter().y);
                des = new Rect(left, top, right, bottom);
            } else {
                int left = (int) (originX - getCenter().x);
                int top = (int) (originY - getCenter().y);
                int right = (int) getWidth() + (int) (originX - getCenter().x);
                int bottom = (int) getHeight() + (int) (originY - getCenter().y);
                des = new Rect(left, top, right, bottom);
            }

            // Translating to the center before rotating makes the rotation pivot on the element's
            // center rather than the canvas origin.
            canvas.translate(getCenter().x, getCenter().y);
            canvas.rotate(getRotation());

            int offset = 5;
            // Worked: width 372 gives (int)(372 / 37.2 * 7.27) = 72. The mode 4 rect therefore
            // reaches 72 px past des on the left and 5 px on the other three sides.
            int blockOffset = (int) (width / 37.2F * 7.27);
            RectF rectF = new RectF(des.left - blockOffset,
                    des.top - offset,
                    des.right + offset,
                    des.bottom + offset);

            // Background and outline are drawn only when the caller asks for a background. The
            // outline also needs a stroke color and showOutline.
            if (shouldFillBackground) {
                bgPaint.setAlpha(0);

                if (AnnotationStyle.getInstance().getMode() == 4) {
                    canvas.drawRect(rectF.left, rectF.top, rectF.right,
                            rectF.bottom, bgPaint);
                } else {
                    canvas.drawRect(des.left - offset, des.top - offset, des.right + offset,
                            des.bottom + offset, bgPaint);
                }

                if (createStrokePaint() != null && showOutline) {
                    if (AnnotationStyle.getInstance().getMode() == 4) {
                        canvas.drawRoundRect(rectF, 3, 3, createStrokePaint());
                    } else {
                        canvas.drawRoundRect(new RectF(des.left - offset, des.top - offset,
                                        des.right + offset,
                                        des.bottom + offset), 3, 3,
                                createStrokePaint());
                    }
                }
            }

            // The highlight frame picks its rect like the background does: the widened rectF in
            // mode 4, the bare destination rect otherwise.
            if (getSelectionPaint() != null) {
                if (highlighted) {

                    if (AnnotationStyle.getInstance().getMode() == 4) {
                        canvas.drawRoundRect(rectF, 3, 3, getSelectionPaint());
                    } else {
                        canvas.drawRoundRect(new RectF(des), 3, 3, getSelectionPaint());
                    }

                }
            }

            // The dots are placed inside rectF, so they sit in the extra left margin that
            // blockOffset opened.
            if (AnnotationStyle.getInstance().getMode() == 4) {
                canvas.drawPoints(createDotPoints(rectF, AnnotationStyle.getInstance().getScale()),
                        createHandlePaint(rectF.height() / 50f));
            }
            // The bitmap is drawn last, over background and frames. Recycling frees its pixels at
            // once, since the next draw decodes it again.
            canvas.drawBitmap(bitmap, src, des, bitmapPaint);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        canvas.restore();
    }

    @Override
    protected void drawHandles(Canvas canvas) {
        if (AnnotationStyle.getInstance().getMode() == 3) {
            return;
        }
        // Each handle decodes the bitmap again and centers it on the handle point by subtracting
        // half its width and height.
        List<PointF> locals = getHandles();
        if (locals != null) {
            for (PointF p : locals) {
                Bitmap bitmap = BitmapFactory.decodeFile(
                        AnnotationStyle.getInstance().getAlign());
                canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2,
                        p.y - bitmap.getHeight() / 2, new Paint());
            }
        }
    }

    /**
     * The highlight uses the shared placeholder paint, a half-transparent gray fill, instead of
     * the base class's cyan.
     */
    @Override
    protected Paint getHighlightPaint() {
        return createPlaceholderPaint();
    }

    @Override
    public ToolType getAnnotationType() {
        return ToolType.Signature;
    }

    /**
     * Create the dots.
     */
    private float[] createDotPoints(RectF position, float scale) {
        // size is both the dot spacing and the left inset. It is forced to at least 1 so the
        // division below cannot divide by zero.
        int size = (int) (width * 2.0F / 37.2F);
        if (size == 0) {
            size = 1;
        }
        // count is how many rows fit into 68% of the rect height; each row holds two points of x
        // and y, four floats in all.
        int count = (int) ((position.bottom - position.top) * 0.68) / size;
        float mPoints[] = new float[count * 2 * 2];
        // Even j gives x in two columns one size apart, the first one size in from the left; odd j
        // gives y, stepping down by size from a top margin of 16% of the height. Worked: width 372
        // and height 100 give size 20 and count 3, a 12-float array; rows 1 and 2 land at y =
        // top+36 and top+56, x = left+20 and left+40.
        for (int i = 1; i < count; i++) {
            for (int j = 0; j < 4; j++) {
                if (j % 2 == 0) {
                    mPoints[(i * 2 * 2) + j] = (j / 2) * size
                            + position.left + (int) (width * 2.0F / 37.2F);
                } else {
                    mPoints[(i * 2 * 2) + j] = i * size
                            + position.top + (int) ((position.bottom - position.top) * 0.32 / 2);
                }
            }
        }
        return mPoints;
    }

    /**
     * Overrides the base value of 0.
     */
    @Override
    public int getSampleCount() {
        return 30;
    }
}
