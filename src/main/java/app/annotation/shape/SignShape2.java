/*
 * Draws and edits a signature-field annotation whose look and behaviour switch on the numeric mode
 * held by the shared AnnotationStyle singleton. In mode 1, and in mode 3 while unchecked, drawing,
 * handles and moves are handed to the child imageElement. Otherwise drawInternal renders an image
 * from filePath, rotated about the element centre, inside a padded rounded frame, with a dot grid
 * in mode 4. The checked flag selects which style-supplied file the field shows and is mirrored
 * into the "sign-checkbox-value" attribute. Translation refuses any move that would leave the
 * style bounds, and resizing by the single top-right handle keeps the field square.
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

import app.util.file.mime.MimeUtils;

import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.tool.SignFieldTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignShape2 extends DrawableElement {
    
    /**
     * Doubles as the closed state that isClosed reports, and decides the mode-3 routing between
     * the child image and this element.
     */
    private boolean checked = false;
    /**
     * Both frame paints are created once and cached. Their stroke width is read from the style
     * opacity at creation, so later changes to that value are not picked up.
     */
    private Paint selectionPaint;
    private Paint outlinePaint;
    
    private float[] buildDotGrid(RectF region) {
        final float size = 15;
        // Yields interleaved x,y pairs for drawPoints, two dots per row. Rows are computed as
        // (int)(height − 10) / 15. For example, a 70-high region gives 4 rows and 16 floats. In
        // row j, the x values are left + 10·scale and that plus 15, and y is top + 10 + 15·j.
        int rows = (int) (region.bottom - region.top - 10) / (int) size;
        float dots[] = new float[rows * 2 * 2];
        for (int j = 1; j < rows; ++j) {
            for (int i = 0; i < 4; ++i) {
                if (i % 2 == 0) {
                    dots[j * 2 * 2 + i] = i / 2
                            * size
                            + region.left
                            + (int) (10 * AnnotationStyle
                                    .getInstance().getScale());
                } else {
                    dots[j * 2 * 2 + i] = j * size
                            + region.top + 10;
                }
            }
        }
        return dots;
    }

    private Paint getSelectionPaint() {
        if (selectionPaint == null) {
            selectionPaint = new Paint();
            selectionPaint.setAntiAlias(true);
            selectionPaint.setStyle(Paint.Style.STROKE);
            selectionPaint.setStrokeWidth(1.0f * AnnotationStyle
                    .getInstance().getOpacity());
            selectionPaint.setColor(Color.parseColor("#40AD75"));
        }
        return selectionPaint;
    }
    
    private Paint createStatePaint() {
        // Built anew on each call. Its stroke width of 10 sets the diameter of each dot drawn by
        // drawPoints. Mode 4 uses a fixed grey. Otherwise the colour is the entity order colour
        // when isVisibleFor passes for this id, or else the style colour for the id.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (AnnotationStyle.getInstance().getMode() == 4) {
            paint.setColor(Color.parseColor("#E1E5EB"));
        } else {
            if (isVisibleFor(getUniqueId())) {
                paint.setColor(AnnotationStyle.getInstance().getEntity().getOrder());
            } else {
                paint.setColor(getStyleColor(getUniqueId()));
            }
        }
        paint.setStrokeWidth(10);
        return paint;
    }
    /**
     * 获取用户操作框的边框画笔。
     */
    private Paint getOutlinePaint() {
        if (outlinePaint == null) {
            outlinePaint = new Paint();
            outlinePaint.setColor(Color.parseColor("#1F2126"));
            outlinePaint.setAntiAlias(true);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setAlpha((int) (0.15f * 255));
            outlinePaint.setStrokeWidth(1.0f * AnnotationStyle
                    .getInstance().getOpacity());
        }
        return outlinePaint;
    }
    
    private boolean isCurrentSigner() {
        // Only mode 2 can report a current signer. It needs a non-null entity for this id that
        // equals the style's selected entity. Every other mode returns false.
        if (AnnotationStyle.getInstance().getMode() == 2) {
            User2 user2 = AnnotationStyle.getInstance().getEntity(this.getUniqueId());
            User2 curSigner = AnnotationStyle.getInstance().getSelectedEntity();
            if (user2 != null && curSigner != null && user2.equals(curSigner)) {
                return true;
            }
        }
        return false;
        
    }
    
    @Override
    protected Paint createStrokePaint() {
        return super.createStrokePaint();
    }
    
    @Override
    public boolean isClosed() {
        return checked;
    }
    
    @Override
    public void drawShape(Canvas canvas) {
        // In mode 1, and in mode 3 while unchecked, the child image draws the field; onUpdated is
        // expected to create it when it is still null. Modes 2 and 4 go through super.draw with
        // highlighting cleared. All other cases use the superclass drawShape.
        if (AnnotationStyle.getInstance().getMode() == 1
                || (AnnotationStyle.getInstance().getMode() == 3 && !this.isChecked())) {
            if (imageElement == null)
                this.onUpdated();
            imageElement.drawShape(canvas);
        } else {
            if (AnnotationStyle.getInstance().getMode() == 2
                    || AnnotationStyle.getInstance().getMode() == 4) {
                // Clearing the flag makes drawInternal, when reached from here, skip the
                // stroke-paint branch and pick the selection or plain outline frame.
                this.highlighted = false;
                super.draw(canvas);
            } else {
                super.drawShape(canvas);
            }
        }
    }
    
    public void setChecked(boolean checkedParam) {
        // Selection is dropped and restored around the swap of file path and MIME type. Both
        // derive from one label: the style's shape label when checked and its font family when
        // not.
        checked = checkedParam;
        setSelected(false);
        
        String label = checkedParam ? AnnotationStyle.getInstance().getShapeLabel() : AnnotationStyle.getInstance()
                .getFontFamily();
        setFilePath(label);
        setMimeType(MimeUtils.getMimeType(label));
        setSelected(true);
        // The attribute map is created on first use, then the checkbox value is stored as "1" or
        // "0".
        if (attributes == null) {
            attributes = new HashMap<String, String>();
        }
        attributes.put("sign-checkbox-value", checkedParam ? "1" : "0");
    }
    
    public boolean isChecked() {
        return checked;
    }
    
    protected boolean usesChildShape() {
        // Must stay in step with the branch conditions in drawShape and draw, because handles and
        // moves rely on it to decide whether the child image is the active shape.
        return AnnotationStyle.getInstance().getMode() == 1
                || (AnnotationStyle.getInstance().getMode() == 3 && !this.isChecked());
    }
    
    @Override
    public List<PointF> getHandles() {
        if (usesChildShape() && imageElement != null) {
            return imageElement.getHandles();
        } else {
            // right-top
            List<PointF> handles = new ArrayList<PointF>();
            
            // Mode 2 gets an empty list, so the field offers nothing to drag there.
            if (AnnotationStyle.getInstance().getMode() == 2)
                return handles;
            
            // A single handle sits 30·scale to the right of the right edge, at top. For example,
            // left 100, width 50 and scale 2 give x = 210.
            PointF r = new PointF(left + width
                    + 30 * AnnotationStyle.getInstance().getScale(), top);
            
            handles.add(r);
            return handles;
        }
    }
    
    @Override
    protected Paint getHighlightPaint() {
        if (highlightPaint == null) {
            highlightPaint = new Paint();
            highlightPaint.setAntiAlias(true);
            highlightPaint.setStyle(Paint.Style.FILL);
            highlightPaint.setColor(Color.WHITE);
        }
        if (isVisibleFor(getUniqueId()) && !isClosed()) {
            highlightPaint.setColor(Color.WHITE);
        } else {
            highlightPaint.setColor(Color.parseColor("#ffffff"));
        }
        
        return highlightPaint;
    }
    
    @Override
    public ToolType getAnnotationType() {
        return ToolType.Sign;
    }
    
    @Override
    protected void drawInternal(Canvas canvas, boolean drawOutline, Paint outlinePaint) {
        if (canvas == null) {
            return;
        }
        // In mode 2, unchecked fields that belong to other signers are not drawn at all.
        if (AnnotationStyle.getInstance().getMode() == 2 && !isCurrentSigner()
                && !isChecked()) {
            return;
        }
        // A missing file triggers a load of href through this element's resource loader, or else
        // its parent's. Drawing then proceeds only if the file now exists, and it returns before
        // canvas.save, so no restore is left unmatched.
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
        canvas.save();
        float scale = AnnotationStyle.getInstance().getScale();
        if (filePath != null) {
            Bitmap bitmap = null;
            // A cached, unrecycled bitmap is reused. Otherwise the file is decoded again on this
            // draw.
            if (this.bitmap == null || this.bitmap.isRecycled()) {
                bitmap = BitmapFactory.decodeFile(filePath);
            } else {
                bitmap = this.bitmap;
            }
            if (bitmap != null) {
                Rect src = new Rect(0, 0,
                        bitmap.getWidth(), bitmap.getHeight());
                Rect dst = null;
                // The destination is expressed relative to the element centre because the canvas
                // is later translated to that centre and rotated. For example, left 100, top 200,
                // width 100, height 50 and centre (150,225) give (-50,-25,50,25). With keepAspect,
                // the origin and bound sizes are used instead.
                if (keepAspect) {
                    dst = new Rect((int) (originX - getCenter().x),
                            (int) (originY - getCenter().y),
                            (int) boundWidth
                                    + (int) (originX - getCenter().x),
                            (int) boundHeight
                                    + (int) (originY - getCenter().y));
                } else {
                    dst = new Rect((int) (left - getCenter().x),
                            (int) (top - getCenter().y),
                            (int) getWidth()
                                    + (int) (left - getCenter().x),
                            (int) getHeight()
                                    + (int) (top - getCenter().y));
                }
                canvas.translate(getCenter().x, getCenter().y);
                canvas.rotate(getRotation());
                // The frame padding scales with the style opacity value, at 5 units per unit.
                float offset = 5 * AnnotationStyle.getInstance().getOpacity();
                if (drawOutline) {
                    float left = dst.left - offset;
                    float top = dst.top - offset;
                    float right = dst.right + offset;
                    float bottom = dst.bottom + offset;
                    canvas.drawRect(left, top, right, bottom,
                            outlinePaint);
                    
                    // Mode 4 pads the frame unevenly (30 left, 25 right, 8 above and below, all
                    // scaled), then always draws the dot grid inside the padded rectangle.
                    if (AnnotationStyle.getInstance().getMode() == 4) {
                        left = dst.left - 30 * scale;
                        top = dst.top - 8 * scale;
                        right = dst.right + 25 * scale;
                        bottom = dst.bottom + 8 * scale;
                        float round = 9;
                        RectF rect = new RectF(left, top, right, bottom);
                        if (createStrokePaint() != null
                                && highlighted) {
                            canvas.drawRoundRect(rect,
                                    round, round,
                                    createStrokePaint());
                            // Handle images are drawn only in the highlighted case.
                            drawHandles(canvas, rect);
                        } else if (isChecked()) {
                            canvas.drawRoundRect(rect,
                                    round, round,
                                    getSelectionPaint());
                        }
                        // Draw dot grid
                        canvas.drawPoints(buildDotGrid(rect), createStatePaint());
                    } else {
                        // Outside mode 4 the frame style follows this priority: highlighted
                        // stroke, then the selection colour when checked by the current signer,
                        // otherwise the faint outline.
                        left = dst.left - offset;
                        top = dst.top - offset;
                        right = dst.right + offset;
                        bottom = dst.bottom + offset;
                        float round = 9;
                        if (createStrokePaint() != null
                                && highlighted) {
                            RectF rect = new RectF(left, top, right, bottom);
                            canvas.drawRoundRect(rect,
                                    round, round,
                                    createStrokePaint());
                        } else if (isChecked() && isCurrentSigner()) {
                            RectF rect = new RectF(left, top, right, bottom);
                            canvas.drawRoundRect(rect,
                                    round, round,
                                    getSelectionPaint());
                        } else {
                            RectF rect = new RectF(left, top, right, bottom);
                            canvas.drawRoundRect(rect,
                                    round, round,
                                    getOutlinePaint());
                        }
                    }
                }
                // The image is drawn after the frame, so it sits on top of it.
                canvas.drawBitmap(bitmap, src, dst,
                        bitmapPaint);
                
                // A decoded bitmap is kept only while the element is selected. Any bitmap decoded
                // just for this draw is recycled right after use, and the cached one is never
                // recycled here.
                if (getSelected() && this.bitmap != bitmap) {
                    this.bitmap = bitmap;
                }
                // 判断bitmap是否需要recycle
                if (this.bitmap != bitmap && bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        canvas.restore();
    }
    
    @Override
    public void draw(Canvas canvas) {
        // Marks the field highlighted before routing, which the mode-2 and mode-4 paths in
        // drawShape clear again.
        highlighted = true;
        if (AnnotationStyle.getInstance().getMode() == 1
                || (AnnotationStyle.getInstance().getMode() == 3 && !this.isChecked())) {
            
            this.drawShape(canvas);
        } else {
            super.draw(canvas);
        }
        
    }
    
    @Override
    public void translate(float dx, float dy) {
        // The whole move is rejected when the shifted rectangle would leave the style bounds;
        // there is no partial clamping. Without bounds, any move is allowed.
        RectF expectedRectF = new RectF(left + dx, top + dy, left + width
                + dx, top + height + dy);
        if (AnnotationStyle.getInstance().getBounds() != null
                && !AnnotationStyle.getInstance().getBounds()
                        .contains(expectedRectF)) {
            return;
        }
        // The child image moves first, so it stays aligned with this element's origin.
        if (usesChildShape() && imageElement != null) {
            imageElement.translate(dx, dy);
        }
        super.translate(dx, dy);
    }
    
    @Override
    public void copyFrom(SvgElement svg) {
        super.copyFrom(svg);
        if (svg instanceof SignShape2) {
            this.setChecked(((SignShape2) svg).checked);
        }
    }
    
    @Override
    public void setPosition(float selectedX, float selectedY, boolean checkSide) {
        if (checkSide) {
            // With checkSide set, the shift goes through the bounds-checked translate.
            translate(selectedX, selectedY);
        } else {
            // Without checkSide the bounds test is bypassed, but the child image still moves
            // along.
            if (usesChildShape() && imageElement != null) {
                imageElement.translate(selectedX, selectedY);
            }
            super.translate(selectedX, selectedY);
        }
    }
    
    @Override
    public void onMoved(float eventX, float eventY) {
        // Resizes from the top-right handle with the bottom edge fixed. Height grows as the
        // pointer moves up, and both sizes have the same minimum of fieldWidthFactor·scale.
        float originalTop = top;
        float bottom = top + boundHeight;
        float width = boundWidth - selectedPoint.x + eventX;
        float height = boundHeight + selectedPoint.y - eventY;
        float minWidth = SignFieldTool.fieldWidthFactor
                * AnnotationStyle.getInstance()
                        .getScale();
        float minHeight = SignFieldTool.fieldWidthFactor
                * AnnotationStyle.getInstance()
                        .getScale();
        // Width only affects where the handle x is placed. The final size is taken from height
        // alone.
        if (width < minWidth) {
            selectedPoint.x = left + minWidth;
        } else {
            selectedPoint.x = eventX;
        }
        // When too short, top is pulled so the height equals the minimum above the fixed bottom.
        if (height < minHeight) {
            top = bottom - minHeight;
            height = minHeight;
            selectedPoint.y = top;
        } else {
            top = eventY;
            selectedPoint.y = top;
        }
        
        // The candidate is a square whose side is the new height. If it leaves the bounds, top and
        // the handle are restored and nothing else changes.
        RectF expectedRectF = new RectF(left, top, left + height, top + height);
        if (AnnotationStyle.getInstance().getBounds() != null
                && !AnnotationStyle.getInstance().getBounds()
                .contains(expectedRectF)) {
            selectedPoint.x = left + boundWidth;
            top = originalTop;
            selectedPoint.y = top;
            return;
        }
        // Both the bound sizes and the fields take the height, so the field stays square. For
        // example, dragging a 100×100 field's handle up 10 gives 110×110.
        boundWidth = height;
        boundHeight = height;
        this.height = boundHeight;
        this.width = boundWidth;
        selectedPoint.x = left + height;
        
        rebuildPath();
        // The child image is resized to the same square when it is the active shape.
        if (usesChildShape() && imageElement != null) {
            imageElement.setX(left);
            imageElement.setY(top);
            imageElement.setWidth(this.width);
            imageElement.setHeight(this.height);
            imageElement.rebuildPath();
        }
    }
    
    protected void drawHandles(Canvas canvas, RectF rect) {
        // Skipped in mode 3. In other modes the handle bitmap comes from the style's getAlign
        // path, is decoded again on every call, and is centred on the frame's top-right corner for
        // each handle.
        if (AnnotationStyle.getInstance().getMode() == 3)
            return;
        List<PointF> pointFs = getHandles();
        if (pointFs != null) {
            for (PointF pointF : pointFs) {
                Bitmap bitmap =
                        BitmapFactory.decodeFile(AnnotationStyle.getInstance()
                                .getAlign());
                canvas.drawBitmap(bitmap,
                        rect.right - bitmap.getWidth() / 2,
                        rect.top - bitmap.getHeight() / 2, new Paint());
            }
        }
    }
    
    @Override
    public int getSampleCount() {
        // Returns a fixed count of 100, whatever the field's size.
        return 100;
    }
}
