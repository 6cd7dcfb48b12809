/*
 * Implements a text field drawn as a rounded frame around its text. Like the signature field, it
 * hands bounds, handles, drawing, moves and resizes to a linked `imageElement` while `isImageMode`
 * holds. In mode 4 the frame is widened to the left, and two columns of dots from `computePoints`
 * are drawn into that margin. In mode 2 only the selected entity's field gets a frame or image.
 * Moves and resizes are dropped when they would leave the style's bounds. A resize keeps the
 * aspect ratio and scales the font size by the width change.
 */
package app.annotation.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.tool.SignFieldTool;

import java.util.ArrayList;
import java.util.List;

public class TextBubble extends TextShape {
    /**
     * A public static, so a change affects every `TextBubble`; `createStrokePaint` reapplies it on
     * each call.
     */
    public static int highlightColor = Color.parseColor("#5392FF");
    /**
     * Created once by `getStrokePaint`, so its width reflects the opacity at the time of the first
     * use only.
     */
    private Paint strokePaint;

    public TextBubble() {
        super();
        // Defaults are a corner radius of 5, auto width, middle vertical alignment and sans-serif.
        this.cornerRadius = 5;
        this.autoWidth = true;
        this.setVerticalAlign("middle");
        this.setFontFamily("sans-serif");
    }

    /**
     * A new paint is made on every call. The stroke width is twice the argument, and the color is
     * set only in mode 4. An oval height of 100 gives an argument of 2 and a width of 4.
     */
    private Paint createOutlinePaint(float fontsize) {
        Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        if (AnnotationStyle.getInstance().getMode() == 4) {
            mStrokePaint.setColor(Color.parseColor("#E1E5EB"));
        }
        mStrokePaint.setStrokeWidth(2 * fontsize);
        return mStrokePaint;
    }

    private Paint getStrokePaint() {
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1 * AnnotationStyle.getInstance().getOpacity());
            strokePaint.setColor(Color.parseColor("#40AD75"));
        }
        return strokePaint;
    }

    private boolean isSelectedText() {
        boolean issame = false;
        if (AnnotationStyle.getInstance().getMode() == 2) {
            User2 entity1 = AnnotationStyle.getInstance().getEntity(getUniqueId());
            User2 entity2 = AnnotationStyle.getInstance().getSelectedEntity();
            if (entity1 != null && entity2 != null && entity1.equals(entity2)) {
                issame = true;
            }
        }
        return issame;
    }

    @Override
    public Integer getStrokeColor() {
        // Red is always reported, whatever stroke color was set.
        return Color.RED;
    }

    @Override
    protected Paint createStrokePaint() {
        // The paint is created once, but its width and color are reset on every call so changes to
        // opacity or `highlightColor` take effect.
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(3 * AnnotationStyle.getInstance().getOpacity());
            textPaint.setColor(highlightColor);
        }
        textPaint.setStrokeWidth(3 * AnnotationStyle.getInstance().getOpacity());
        textPaint.setColor(highlightColor);
        return textPaint;
    }

    @Override
    public boolean hasText() {
        // Unlike `isImageMode`, this treats the text "null" as present.
        return !TextUtils.isEmpty(text);
    }

    /**
     * A text or date field is filled once it holds text.
     */
    @Override
    public boolean isClosed() {
        return hasText();
    }

    @Override
    public void drawShape(Canvas canvas) {
        // Passes `false`, which selects the frame-drawing branch of `drawText`.
        drawText(canvas, false);
    }

    @Override
    public RectF getBounds() {
        if (this.isImageMode()) {
            if (imageElement != null) {
                return imageElement.getBounds();
            }
        }
        return super.getBounds();
    }

    @Override
    public void draw(Canvas canvas) {
        // When the image element is missing, `onUpdated` runs first so that it can be drawn.
        if (this.isImageMode()) {
            if (imageElement == null) {
                onUpdated();
            }
            imageElement.draw(canvas);
        } else {
            if (AnnotationStyle.getInstance().getMode() == 4) {
                AnnotationStyle.getInstance().getScale();
                float x = getBounds().left;
                float y = getBounds().top - 5;
                float right = getBounds().right + 5;
                float bottom = getBounds().bottom + 5;
                RectF oval = null;

                // In mode 4 the frame is widened to the left in proportion to `boundsWidth`; for a
                // width of 186 that is (int)(5 × 7.27) = 36.
                oval = new RectF(x - (int) (boundsWidth / 37.2f * 7.27), y, right, bottom);
                canvas.drawRoundRect(oval, 9.0f, 9.0f, this.createStrokePaint());
                float[] points = this.computePoints(oval);
                canvas.drawPoints(points, createOutlinePaint(1.0f * oval.height() / 50));

                drawHandles(canvas);
            } else {
                float x = getBounds().left - 5;
                float y = getBounds().top - 5;
                float right = getBounds().right + 5;
                float bottom = getBounds().bottom + 5;
                // Other modes draw a frame 5 outside the bounds on every side.
                RectF oval = new RectF(x, y, right, bottom);
                canvas.drawRoundRect(oval, 9.0f, 9.0f, this.createStrokePaint());
            }
            // Passes `true`, so `drawText` skips its own frame branch and the frame is drawn only
            // once.
            this.drawText(canvas, true);
        }
    }

    public void syncLinkedBounds() {
        updatePaint();
        // The width grows to fit the text plus 17 and never shrinks here. For text measuring 100
        // and a width of 80, the new width is 117.
        float textWidth = layoutPaint.measureText(this.getText()) + 17;
        if (textWidth > getWidth()) {
            setWidth(textWidth);
        } else {
            setWidth(getWidth());
        }
        rebuildPath();
    }

    protected boolean isImageMode() {
        // Uses the same mode rule as `SignShape.getSelectionPaint`: mode 1 always, and modes 2 and
        // 3 only while the text is null, empty or "null".
        return AnnotationStyle.getInstance().getMode() == 1 || (AnnotationStyle.getInstance().getMode() == 3 || AnnotationStyle.getInstance().getMode() == 2) && (TextUtils.isEmpty(this.getText()) || this.getText().equals("null"));
    }

    @Override
    public List<PointF> getHandles() {
        if (this.isImageMode()) {
            if (imageElement != null) {
                return imageElement.getHandles();
            }
        }
        List<PointF> list = new ArrayList<>();
        // Mode 2 gets no handles. Otherwise there is a single top-right handle at (`boundsX` +
        // `boundsWidth`, `boundsY`).
        if (AnnotationStyle.getInstance().getMode() == 2) {
            return list;
        }
        list.add(new PointF(boundsX + boundsWidth, boundsY));
        return list;
    }

    @Override
    public ToolType getAnnotationType() {
        return ToolType.Sign;
    }

    @Override
    public void drawText(Canvas canvas, boolean bFill) {
        if (this.isImageMode()) {
            if (imageElement == null) {
                onUpdated();
            }
            // In mode 2 only the selected entity's field is drawn as an image.
            if (AnnotationStyle.getInstance().getMode() == 2 && !this.isSelectedText()) {
                return;
            }
            imageElement.drawShape(canvas);
        } else {
            if (!bFill) {
                if (AnnotationStyle.getInstance().getMode() == 4) {
                    AnnotationStyle.getInstance().getScale();
                    float x = getBounds().left;
                    float y = getBounds().top - 5;
                    float right = getBounds().right + 5;
                    float bottom = getBounds().bottom + 5;

                    RectF oval = new RectF(x - (int) (boundsWidth / 37.2f * 7.27), y, right, bottom);
                    canvas.drawRoundRect(oval, 9.0f, 9.0f, this.getStrokePaint());
                    float[] points = this.computePoints(oval);
                    canvas.drawPoints(points, createOutlinePaint(1.0f * oval.height() / 50));
                } else if (AnnotationStyle.getInstance().getMode() == 2 && this.isSelectedText()) {
                    canvas.drawRoundRect(getBounds(), 9.0f, 9.0f, this.getStrokePaint());
                }
            }
            super.drawText(canvas, bFill);
        }
    }

    @Override
    protected void drawHandles(Canvas canvas) {
        // Mode 3 draws no handles. Elsewhere, the bitmap at the path returned by the style's
        // `getAlign` is decoded for each handle on each draw and centered on it.
        if (AnnotationStyle.getInstance().getMode() == 3) return;
        List<PointF> points = this.getHandles();
        if (points != null) {
            for (PointF point : points) {
                Bitmap bitmap = BitmapFactory.decodeFile(AnnotationStyle.getInstance().getAlign());
                canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2, point.y - bitmap.getHeight() / 2, new Paint());
            }
        }
    }

    private float[] computePoints(RectF rect) {

        // Sets the dot spacing, which is at least 1. With a `boundsWidth` of 186, it is
        // (int)(2×186/37.2) = 10.
        int line_len = (int) (2 * boundsWidth / 37.2f);
        if (line_len == 0)
            line_len = 1;
        int vHeight = (int) ((rect.bottom - rect.top) * 0.68);
        // For a frame height of 100, `vHeight` is 68, giving 6 rows. The array holds 24 floats,
        // and rows 1 to 5 are filled.
        int l = vHeight / line_len;

        float[] points = null;
        points = new float[(l * 2 * 2)];

        // Each row puts two dots side by side at x = left+c and left+c+spacing, where c is the
        // same base step. Rows go down from top + 0.16 × height by one spacing each; with the
        // numbers above they sit at top+26, top+36 and so on. Row 0 is not filled.
        for (int i = 1; i < l; i++) {
            for (int j = 0; j < 4; j++) {
                if (j % 2 == 0) {
                    points[2 * 2 * i + j] = line_len * (j / 2) + rect.left + (int) (2 * boundsWidth / 37.2f);
                } else {
                    points[2 * 2 * i + j] = line_len * (i) + rect.top + (int) ((rect.bottom - rect.top) * 0.32 / 2);
                }
            }
        }
        return points;
    }

    @Override
    public void translate(float dx, float dy) {
        // The move is checked using the `bounds*` fields. It is dropped entirely when the shifted
        // box leaves the style's bounds, and the image element moves with it.
        RectF bounds = new RectF(boundsX + dx, boundsY + dy, (boundsX + boundsWidth) + dx, (boundsY + boundsHeight) + dy);
        if (AnnotationStyle.getInstance().getBounds() != null) {
            if (!AnnotationStyle.getInstance().getBounds().contains(bounds)) {
                return;
            }
        }
        if (this.isImageMode()) {
            if (imageElement != null) {
                imageElement.translate(dx, dy);
            }
        }
        super.translate(dx, dy);
    }

    @Override
    public void setPosition(float boundX, float boundY, boolean bReset) {
        // With reset set, the move goes through the bounds-checked `translate`; otherwise both the
        // image and the base shift without a check.
        if (bReset) {
            this.translate(boundX, boundY);
        } else {
            if (this.isImageMode()) {
                if (imageElement != null) {
                    imageElement.translate(boundX, boundY);
                }
            }
            super.translate(boundX, boundY);
        }
    }

    @Override
    public void onMoved(float x, float y) {
        // The same corner resize as `SignShape.onMoved`. A 100×50 box dragged 10 up becomes
        // 120×60, and the height clamp keeps the bottom edge fixed.
        float oldy = boundsY;
        float oldwidth = boundsWidth;
        float oldheight = boundsHeight;
        float ratio = oldwidth / oldheight;
        float lastY = oldy + oldheight;
        float newwidth = oldwidth - selectedPoint.x + x;
        float newheight = oldheight + selectedPoint.y - y;

        // Set the size of element
        float minwidth = SignFieldTool.fieldWidth * AnnotationStyle.getInstance().getScale();
        float minheight = SignFieldTool.fieldWidthFactor * AnnotationStyle.getInstance().getScale();
        if (newwidth < minwidth) {
            selectedPoint.x = boundsX + minwidth;
        } else {
            selectedPoint.x = x;
        }

        if (newheight < minheight) {
            boundsY = lastY - minheight;
            selectedPoint.y = boundsY;
            newheight = minheight;
        } else {
            boundsY = y;
            selectedPoint.y = y;
        }
        newwidth = ratio * newheight;
        RectF bounds = new RectF(boundsX, boundsY, boundsX + newwidth, boundsY + newheight);
        if (AnnotationStyle.getInstance().getBounds() != null && !AnnotationStyle.getInstance().getBounds().contains(bounds)) {
            selectedPoint.x = boundsX + boundsWidth;
            boundsY = oldy;
            selectedPoint.y = oldy;
            return;
        }
        // The font is scaled by the width ratio before `boundsWidth` is replaced; a font of 12
        // going from 100 to 120 becomes 14.4.
        setFontSize(getFontSize() * (newwidth / boundsWidth));
        boundsWidth = newwidth;
        boundsHeight = newheight;
        selectedPoint.x = boundsX + newwidth;
        rebuildPath();

        // The image element is resynchronized to the new box when image mode is active.
        if (this.isImageMode()) {
            if (imageElement != null) {
                imageElement.setX(boundsX);
                imageElement.setY(boundsY);
                imageElement.setWidth(boundsWidth);
                imageElement.setHeight(boundsHeight);
                imageElement.rebuildPath();
            }
        }
    }

    @Override
    public boolean isSelectable() {
        // Always selectable, in every mode.
        return true;
    }

    @Override
    public int getSampleCount() {
        // Returns a fixed 90.
        return 90;
    }
}
