/*
 * Implements a signature field whose rendering depends on the global `AnnotationStyle` mode and on
 * whether it has text. When `getSelectionPaint` holds, bounds, handles, drawing, moves and resizes
 * go to the linked `imageElement`. Otherwise the base class draws the field, with highlighting and
 * a single top-right handle. Moves and resizes are tested against the style's bounds rectangle and
 * dropped if they would leave it. `onMoved` resizes by dragging the top-right corner, keeps the
 * aspect ratio, enforces a minimum height and then resynchronizes the image element.
 */
package app.annotation.shape;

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
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignShape extends SignatureElement {
    /**
     * Tag for the log entry written when the image element cannot be cloned.
     */
    private static final String logTag = SignShape.class.getSimpleName();
    /**
     * Starts at 1 and is multiplied by each accepted resize's width ratio; for example, 100→120
     * and then 120→60 leaves 0.6.
     */
    private float scale = 1f;
    /**
     * Set on construction and again after every `copyFrom`.
     */
    protected boolean forceRender;
    protected boolean showHandles;

    public SignShape() {
        super();
        forceRender = true;
    }

    /**
     * True only in mode 2, and only when the entity for this id is non-null and equal to the
     * selected entity.
     */
    private boolean isSelectedSign() {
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

    /**
     * A signature or initials field is filled once it links its image.
     */
    @Override
    public boolean isClosed() {
        return !TextUtils.isEmpty(href);
    }

    @Override
    public boolean hasText() {
        // The literal string "null" counts as no text.
        return !TextUtils.isEmpty(getText()) && !this.getText().equals("null");
    }

    @Override
    public void copyFrom(SvgElement source) {
        super.copyFrom(source);
        forceRender = true;
        // The source's image element is cloned so that the copy and the source do not share it; a
        // failed clone is only logged.
        TextShape textShape = source.imageElement;
        if (textShape != null) {
            try {
              imageElement= (ImageElement) textShape.clone();
            } catch (CloneNotSupportedException e) {
                Log.e(logTag, "Error when clone element", e);
            }
        }
    }

    @Override
    public RectF getBounds() {
        // In the image-backed case the image's bounds apply; otherwise the bounds come from
        // `left`/`top` and the bound size.
        if (this.getSelectionPaint()) {
            if (imageElement != null) {
                return imageElement.getBounds();
            }
        }
        return new RectF(left, top, left + boundWidth, top + boundHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.getSelectionPaint()) {
            imageElement.draw(canvas);
        } else {
            // Only the self-drawn branch sets `showHandles` and draws handles after the base
            // drawing.
            showHandles = true;
            super.draw(canvas);
            drawHandles(canvas);
        }
    }

    protected boolean getSelectionPaint() {
        // Mode 1 always qualifies. Modes 2 and 3 qualify only while the text is null, empty or
        // "null", so mode 3 with the text "A" falls back to self-drawing.
        return AnnotationStyle.getInstance().getMode() == 1 || (AnnotationStyle.getInstance().getMode() == 3 || AnnotationStyle.getInstance().getMode() == 2) && (StringUtil.isNullOrEmpty(this.getText()) || this.getText().equals("null"));
    }

    @Override
    public List<PointF> getHandles() {
        if (this.getSelectionPaint()) {
            if (imageElement != null) {
                return imageElement.getHandles();
            }
        }
        List<PointF> list = new ArrayList<>();
        // Mode 2 offers no resize handle. Other self-drawn modes get one at the top-right, taken
        // from `originX`/`originY` rather than `left`/`top`.
        if (AnnotationStyle.getInstance().getMode() == 2) {
            return list;
        }
        list.add(new PointF(originX + boundWidth, originY));
        return list;

    }

    @Override
    protected Paint getHighlightPaint() {
        // The paint is created once and reused. A visible field with text gets one color and an
        // invisible field the other. A visible field without text keeps whatever color was set
        // last.
        if (highlightPaint == null) {
            highlightPaint = new Paint();
            highlightPaint.setAntiAlias(true);
            highlightPaint.setStyle(Paint.Style.FILL);
        }
        if (isVisibleFor(getUniqueId()) && hasText()) {
            highlightPaint.setColor(Color.parseColor("#ffffff"));
        } else if (!isVisibleFor(getUniqueId())) {
            highlightPaint.setColor(Color.parseColor("#969699"));
        }
        return highlightPaint;
    }

    @Override
    public ToolType getAnnotationType() {
        return ToolType.Sign;
    }

    @Override
    public void drawShape(Canvas canvas) {
        if (this.getSelectionPaint()) {
            if (imageElement == null) {
                // `onUpdated` is called before `imageElement` is dereferenced when none exists
                // yet.
                onUpdated();
            }
            // In mode 2, only the selected entity's sign is drawn in image form.
            if (AnnotationStyle.getInstance().getMode() == 2 && !this.isSelectedSign()) {
                return;
            }
            imageElement.drawShape(canvas);
        } else {
            // `highlighted` is only ever set to true here: by mode 2 for the selected sign and by
            // mode 4 always.
            if (AnnotationStyle.getInstance().getMode() == 2) {
                if (this.isSelectedSign()) {
                    highlighted = true;
                }
            } else if (AnnotationStyle.getInstance().getMode() == 4) {
                highlighted = true;
            }
            super.drawShape(canvas);
        }
    }

    @Override
    public void translate(float dx, float dy) {
        // The test uses `width`/`height`, not the bound size. The whole move is dropped when the
        // shifted box is not inside the style's bounds.
        RectF bounds = new RectF(left + dx, top + dy, (left + width) + dx, (top + height) + dy);
        if (AnnotationStyle.getInstance().getBounds() != null) {
            if (!AnnotationStyle.getInstance().getBounds().contains(bounds)) {
                return;
            }
        }
        if (this.getSelectionPaint()) {
            if (imageElement != null) {
                imageElement.translate(dx, dy);
            }
        }
        super.translate(dx, dy);
    }

    @Override
    public void setPosition(float boundX, float boundY, boolean bReset) {
        if (bReset) {
            // With reset set, the shift goes through the bounds-checked translate.
            this.translate(boundX, boundY);
        } else {
            if (this.getSelectionPaint()) {
                if (imageElement != null) {
                    imageElement.translate(boundX, boundY);
                }
            }
            // Unlike translate, this path skips the bounds check.
            super.translate(boundX, boundY);
        }
    }

    @Override
    public void onMoved(float x, float y) {
        // Worked example for a 100×50 box (ratio 2), with the handle dragged 10 up: the new height
        // is 60 and the width becomes 2×60 = 120. The dragged x only places the handle, because
        // the final width always follows the ratio.
        float oldy = top;
        float oldwidth = boundWidth;
        float oldheight = boundHeight;
        float ratio = oldwidth / oldheight;
        float lastY = oldy + oldheight;
        float newwidth = oldwidth - selectedPoint.x + x;
        float newheight = oldheight + selectedPoint.y - y;

        // Set the size of element
        float minwidth = SignFieldTool.fieldWidth * AnnotationStyle.getInstance().getScale();
        // The minimum height is `fieldWidthFactor` times the style scale. When the height falls
        // below it, `top` is moved so the bottom edge at `lastY` stays fixed.
        float minheight = SignFieldTool.fieldWidthFactor * AnnotationStyle.getInstance().getScale();
        if (newwidth < minwidth) {
            selectedPoint.x = left + minwidth;
        } else {
            selectedPoint.x = x;
        }

        if (newheight < minheight) {
            top = lastY - minheight;
            selectedPoint.y = top;
            newheight = minheight;
        } else {
            top = y;
            selectedPoint.y = y;
        }
        newwidth = ratio * newheight;
        RectF bounds = new RectF(left, top, left + newwidth, top + newheight);
        // If the resized box leaves the style bounds, handle and top are restored and no size
        // changes; unset bounds impose no limit.
        if (AnnotationStyle.getInstance().getBounds() != null
                && !AnnotationStyle.getInstance().getBounds().contains(bounds)) {
            selectedPoint.x = left + boundWidth;
            top = oldy;
            selectedPoint.y = oldy;
            return;
        }
        // This runs before `boundWidth` is overwritten, so the ratio uses the old width; 100→120
        // multiplies `scale` by 1.2.
        scale *= newwidth / boundWidth;
        boundWidth = newwidth;
        boundHeight = newheight;
        width = newwidth;
        height = newheight;
        selectedPoint.x = left + newwidth;
        rebuildPath();

        // The image element is resynchronized to the new box so both renderings agree.
        if (this.getSelectionPaint()) {
            if (imageElement != null) {
                imageElement.setX(left);
                imageElement.setY(top);
                imageElement.setWidth(width);
                imageElement.setHeight(height);
                imageElement.rebuildPath();
            }
        }
    }

    @Override
    public int getSampleCount() {
        // Returns a fixed 60.
        return 60;
    }

}
