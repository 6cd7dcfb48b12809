/*
 * Draws a form field tied to an SVG element as a rounded box whose look depends on the shared
 * style's mode. In mode 2 it is a white bordered box with a tinted type icon and a blue label.
 * Other modes fill the box with a per-user colour, add dots in mode 1, and show the user's avatar,
 * the text and a corner handle. drawShape derives one scale from the box height and passes it to
 * the sizing helpers. Paints are built lazily and recoloured per call, and onMoved reshapes the
 * bounds by dragging corners.
 */
package app.annotation.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.core.R;
import com.belrazo.util.BitMapUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ImageElement extends TextShape {

    private SvgElement svgElement;
    private Paint labelPaint;
    private Paint iconPaint;
    private Paint borderPaint;
    private Paint whitePaint;
    private boolean hasPoints = true;

    /**
     * Spacings are multiplied by the style's opacity value once, when the element is created, and
     * again by the draw scale when they are used.
     */
    private float dotSpacing = 1.92f * AnnotationStyle.getInstance().getOpacity();
    private float iconMargin = 4.28f * AnnotationStyle.getInstance().getOpacity();
    private float textMargin = 5.24f * AnnotationStyle.getInstance().getOpacity();
    private float textSize = 3.12f * AnnotationStyle.getInstance().getOpacity();

    /**
     * Every image field turns on text wrapping and vertical centring at construction.
     */
    public ImageElement(SvgElement svgElement) {
        this.svgElement = svgElement;
        this.wrapText = true;
        setVerticalCenter(true);
    }

    /**
     * Builds a new paint on each call. The current user's dots take their colour from that
     * entity's getOrder value, and other users' dots take the style colour looked up by the
     * element's unique id.
     */
    private Paint createDotPaint(float scale) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (isCurrentUser(svgElement.getUniqueId())) {
            int iCurrentPageOrder = AnnotationStyle.getInstance().getEntity().getOrder();
            paint.setColor(iCurrentPageOrder);
        } else {
            paint.setColor(getStyleColor(svgElement.getUniqueId()));

        }
        paint.setStrokeWidth(0.96f * scale);
        return paint;
    }

    private float[] createGridPoints(float scale) {
        float gap = 0.72f * AnnotationStyle.getInstance().getOpacity();

        float width = gap * scale;
        RectF rect = getBounds();
        // Example: with bounds height 24, scale 2 and an opacity value of 1, the gap width is
        // 1.44, so this gives (int)(16.32 / 1.44) = 11 rows and an array of 44 floats, two x/y
        // pairs per row.
        int columns = (int) ((rect.bottom - rect.top) * 0.68 / width);
        float[] points = new float[(columns * 2) * 2];
        // Row i gives two dots one gap apart, starting from the left edge plus (int)(dotSpacing ×
        // scale). Each sits i gaps below a top margin of (int)(16% of height), which is 3 for a
        // height of 24.
        for (int i = 1; i < columns; i++) {
            for (int j = 0; j < 4; j++) {
                if (j % 2 == 0) {
                    points[i * 2 * 2 + j] = width * (j / 2) + rect.left + (int) (dotSpacing * scale);
                } else {
                    points[i * 2 * 2 + j] = width * i + rect.top + (int) ((rect.bottom - rect.top) * 0.32 / 2);
                }
            }
        }
        return points;
    }

    /**
     * Returns null when no user entity is found, and drawShape then skips the avatar, the text and
     * the handles.
     */
    private Bitmap loadIcon(float scale) {
        Bitmap bitmap = null;
        User2 entity;
        if (isCurrentUser(svgElement.getUniqueId())) {
            entity = AnnotationStyle.getInstance().getEntity();
        } else {
            entity = AnnotationStyle.getInstance().getEntity(svgElement.getUniqueId());
        }
        if (entity != null) {
            String picUrl = null;
            // Owners get a bitmap built from an empty source. Internal users get their picture, or
            // an initials avatar from the lower-cased nickname when the picture is empty. External
            // users keep picUrl null and fall through to the nickname branch.
            if (entity.isOwner()) {
                bitmap = BitMapUtils.getInstance().getBitmap("", getHeight() * 0.56f, scale, true, true);
            } else {
                if (!entity.isExternal()) {
                    picUrl = entity.getPicture2x();
                    if (TextUtils.isEmpty(picUrl)) {
                        picUrl = entity.fetchInitialsAvatar(entity.getNickName().toLowerCase());
                    }
                }
                if (!TextUtils.isEmpty(picUrl)) {
                    bitmap = BitMapUtils.getInstance().getBitmap(picUrl, getHeight() * 0.56f, scale, true, false);
                } else {
                    bitmap = BitMapUtils.getInstance().getBitmap(entity.getNickName(), getHeight() * 0.56f, scale, false, false);
                }
            }
        }
        return bitmap;
    }

    /**
     * The paint is cached, but its text size is reset on every call because the scale follows the
     * box height.
     */
    private Paint getLabelPaint(float scale) {
        if (labelPaint == null) {
            labelPaint = new Paint();
            labelPaint.setColor(Color.parseColor("#5392FF"));
            labelPaint.setAntiAlias(true);
        }
        labelPaint.setTextSize(textSize * scale);
        return labelPaint;
    }

    /**
     * The paint is cached, and its SRC_IN filter keeps only the bitmap's alpha shape and fills it
     * with the label blue, so the type icon is one flat colour.
     */
    private Paint syncLinkedBounds() {
        if (iconPaint == null) {
            iconPaint = new Paint();
            iconPaint.setAntiAlias(true);
            iconPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#5392FF"), PorterDuff.Mode.SRC_IN));
        }
        return iconPaint;
    }

    private Paint getWhitePaint() {
        if (whitePaint == null) {
            whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setAntiAlias(true);
            whitePaint.setStyle(Paint.Style.FILL);
        }
        return whitePaint;
    }

    /**
     * The stroke width is fixed when the paint is first built, so later changes to the style's
     * opacity value do not reach it.
     */
    private Paint getBorderPaint() {
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setColor(Color.parseColor("#1F2126"));
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAlpha(38);
            borderPaint.setStrokeWidth(1.0f * AnnotationStyle.getInstance().getOpacity());
        }
        return borderPaint;
    }

    @Override
    protected Paint createStrokePaint() {
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(3f * AnnotationStyle.getInstance().getOpacity());
            textPaint.setColor(Color.parseColor("#5392FF"));
        }
        if (isCurrentUser(svgElement.getUniqueId())) {
            textPaint.setStrokeWidth(3f * AnnotationStyle.getInstance().getOpacity());
            textPaint.setColor(Color.parseColor("#5392FF"));
        } else {
            textPaint.setStrokeWidth(3f * AnnotationStyle.getInstance().getOpacity());
            textPaint.setColor(Color.parseColor("#1F2126"));
        }
        return textPaint;
    }

    @Override
    protected Paint createFillPaint() {
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(AnnotationStyle.getInstance().getMaxLength());
        }
        // Locked mode always uses the fixed grey. Otherwise the current user's field takes that
        // user's fill, and a user fill of -1 falls back to the style's default colour, which means
        // opaque white can never be chosen as a fill.
        if (AnnotationStyle.getInstance().isLocked()) {
            fillPaint.setColor(Color.parseColor("#F0F2F5"));
        } else {
            int color = isCurrentUser(svgElement.getUniqueId()) ? AnnotationStyle.getInstance().getEntity().getPosition()
                    : getStyleSize(svgElement.getUniqueId());
            fillPaint.setColor(color == -1 ? AnnotationStyle.getInstance().getMaxLength() : color);
        }
        return fillPaint;
    }

    @Override
    public void drawShape(Canvas canvas) {
        RectF rect = getBounds();
        // The style scale cancels out, leaving boundsHeight / (12 × opacity value). With a value
        // of 1, a box 24 high gives scale 2, so the label size becomes 3.12 × 2 = 6.24.
        float scale = boundsHeight / (12f * AnnotationStyle.getInstance().getOpacity() * AnnotationStyle.getInstance().getScale()) * AnnotationStyle.getInstance().getScale();

        // Mode 2 never draws the fill, the avatar or the handles, only a white box with a
        // translucent dark border.
        if (AnnotationStyle.getInstance().getMode() == 2) {
            canvas.drawRoundRect(getBounds(), 9, 9, getWhitePaint());
            canvas.drawRoundRect(getBounds(), 9, 9, getBorderPaint());
            int iResourceId = 0;
            // The sample count picks the type icon, and any other count leaves the resource id at
            // 0.
            if (svgElement.getSampleCount() == 60) {
                iResourceId = R.drawable.field_signature_two;
            } else if (svgElement.getSampleCount() == 70) {
                iResourceId = R.drawable.field_initials_two;
            } else if (svgElement.getSampleCount() == 90) {
                iResourceId = R.drawable.field_text_two;
            } else if (svgElement.getSampleCount() == 80) {
                iResourceId = R.drawable.field_date_two;
            }
            try {
                Bitmap mIconBmp;
                // Count 70 loads its icon at 30% of the height, while the other counts use 48%.
                if (svgElement.getSampleCount() == 70) {
                    mIconBmp = BitMapUtils.getInstance().getItemBitMap(iResourceId, getHeight() * 0.3f);
                } else {
                    mIconBmp = BitMapUtils.getInstance().getItemBitMap(iResourceId, getHeight() * 0.48f);
                }
                if (mIconBmp != null) {
                    canvas.drawBitmap(mIconBmp, rect.left + iconMargin * scale, rect.top + (rect.bottom - rect.top - mIconBmp.getHeight()) / 2f,
                            syncLinkedBounds());
                    // The baseline sits half the ascent-plus-descent sum below the centre, which
                    // centres the glyphs vertically. With ascent -10 and descent 3, it lands 3.5
                    // below the middle.
                    canvas.drawText(getText(), rect.left + mIconBmp.getWidth() + textMargin * scale, rect.top + (rect.bottom - rect.top) / 2f - (getLabelPaint(scale).ascent() + getLabelPaint(scale).descent()) / 2f, getLabelPaint(scale));

                }
            } catch (Exception e) {
                // Any failure while loading or drawing the icon is only logged, and the box and
                // border stay without icon or label.
                Log.e("SvgSignElement", "bitmap is wrong");
            }
        } else {
            // Every mode except 2 fills the box with the per-user fill colour before the avatar is
            // drawn over it.
            canvas.drawRoundRect(getBounds(), 9, 9, createFillPaint());
            if (AnnotationStyle.getInstance().getMode() == 1) {
                float[] points = createGridPoints(scale);
                canvas.drawPoints(points, createDotPaint(scale));
            }
            Bitmap bitmap = loadIcon(scale);

            // The text and the handles are drawn only when an avatar bitmap was found.
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, rect.left + iconMargin * scale,
                        rect.top + (rect.bottom - rect.top - bitmap.getHeight()) / 2f,
                        new Paint());
                // A fresh local paint that shadows the cached stroke-paint field of the same name,
                // so the outline colour is left untouched.
                Paint textPaint = new Paint();
                if (AnnotationStyle.getInstance().isLocked()) {
                    textPaint.setColor(Color.parseColor("#BCC2CC"));
                } else {
                    textPaint.setColor(0xffffffff);
                }

                textPaint.setAntiAlias(true);
                textPaint.setTextSize(textSize * scale);
                canvas.drawText(getText(),
                        rect.left + textMargin * scale + bitmap.getWidth(),
                        rect.top + (rect.bottom - rect.top) / 2 - (textPaint.ascent() + textPaint.descent()) / 2,
                        textPaint);
                drawHandles(canvas);
            }
        }
    }

    @Override
    protected void drawHandles(Canvas canvas) {
        // Mode 3 draws no handles at all.
        if (AnnotationStyle.getInstance().getMode() == 3) {
            return;
        }
        List<PointF> points = getHandles();
        if (points == null) {
            return;
        }
        for (PointF mPoint : points) {
            // The handle image is decoded from the file path given by the style's getAlign value,
            // once per handle, and centred on the handle point.
            Bitmap drawableToBitmap = BitmapFactory.decodeFile(AnnotationStyle.getInstance().getAlign());
            canvas.drawBitmap(drawableToBitmap, mPoint.x - (float) (drawableToBitmap.getWidth() / 2), mPoint.y - (float) (drawableToBitmap.getHeight() / 2), new Paint());
        }
    }


    @Override
    public void draw(Canvas canvas) {
        drawShape(canvas);
        // The outline is skipped in mode 1, the dotted mode, while every other mode strokes it
        // over the shape.
        if (AnnotationStyle.getInstance().getMode() != 1) {
            canvas.drawRoundRect(getBounds(), 9, 9, createStrokePaint());
        }
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
    }

    public void setPadding(float padding) {

    }

    @Override
    public List<PointF> getHandles() {
        List<PointF> points = new ArrayList<>();
        if (!hasPoints) {
            return points;
        }
        if (AnnotationStyle.getInstance().getMode() == 2) {
            return points;
        }
        points.add(new PointF(boundsX + boundsWidth, boundsY));
        return points;
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
    }

    @Override
    public RectF getBounds() {
        // The path is built on demand. If it still cannot be built, the rectangle stays empty
        // apart from any stroke growth.
        if (path == null) {
            rebuildPath();
        }
        RectF rect = new RectF();
        if (path != null) {
            if (svgElement.getSampleCount() == 100) {
                // a square field is widened by its aspect ratio (3 by default)
                if (boundsWidth == boundsHeight) {
                    if (boundsWidth != 0 && boundsHeight != 0) {
                        // Example: with height 20, an aspect_ratio attribute of 2.5 turns width 20
                        // into 50, and without the attribute it becomes 60.
                        if (svgElement.getAttributes() != null && svgElement.getAttributes().containsKey("aspect_ratio")) {
                            boundsWidth *= Float.parseFloat(svgElement.getAttributes().get("aspect_ratio"));
                        } else {
                            boundsWidth *= 3.0f;
                        }
                        // The widening is written back to boundsWidth and the path is rebuilt, so
                        // the box stays wide. Once it is no longer square, later calls skip this
                        // step unless the ratio is 1.
                        path.rewind();
                        path.addRect(boundsX, boundsY, boundsX + boundsWidth, boundsY + boundsHeight, Path.Direction.CCW);
                        setPath(path);
                    }
                }
            }
            path.computeBounds(rect, true);
        }

        if (getStrokeColor() != null) {
            // When a stroke colour is set, the bounds grow outward by strokeWidth on every side.
            rect.inset(-strokeWidth, -strokeWidth);
        }
        return rect;
    }

    @Override
    public void onMoved(float toX, float toY) {
        // resize from whichever corner is being dragged
        if (this.selectedPoint.x == boundsX && this.selectedPoint.y == boundsY) {
            // Top-left: the right and bottom edges stay fixed. With boundsX 10 and width 100,
            // dragging to x 4 gives width 106 and boundsX 4.
            boundsWidth = (boundsWidth + boundsX) - toX;
            boundsHeight = (boundsHeight + boundsY) - toY;
            boundsX = toX;
            boundsY = toY;
        } else if (this.selectedPoint.x == boundsX && this.selectedPoint.y == boundsY + boundsHeight) {
            // Bottom-left: the right and top edges stay fixed, so x and width move together and
            // the height becomes toY - boundsY.
            boundsWidth = (boundsWidth + boundsX) - toX;
            boundsHeight = (boundsHeight - this.selectedPoint.y) + toY;
            boundsX = toX;
        } else if (this.selectedPoint.x == boundsX + boundsWidth && this.selectedPoint.y == boundsY) {
            // Top-right, the corner the handle sits on: with x 10, y 20, width 100 and height 40,
            // dragging (110, 20) to (130, 15) gives width 120, height 45 and boundsY 15.
            boundsWidth = (boundsWidth - this.selectedPoint.x) + toX;
            boundsHeight = (boundsHeight + boundsY) - toY;
            boundsY = toY;
        } else if (this.selectedPoint.x == boundsX + boundsWidth && this.selectedPoint.y == boundsY + boundsHeight) {
            // Bottom-right: only the size changes, to toX - boundsX by toY - boundsY.
            boundsWidth = (boundsWidth - this.selectedPoint.x) + toX;
            boundsHeight = (boundsHeight - this.selectedPoint.y) + toY;
        }
        // If the pointer started on no corner the size stays the same, but the path is still
        // rebuilt and selectedPoint still moves.
        rebuildPath();
        // selectedPoint follows the pointer, so the next drag matches the corner that has just moved.
        this.selectedPoint.x = toX;
        this.selectedPoint.y = toY;
    }

}
