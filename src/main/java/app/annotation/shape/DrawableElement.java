/*
 * Represents a rotatable image annotation whose pixels come from a local file and whose saved form
 * is an SVG image tag with a rotate transform about its center. The geometry lives in left, top,
 * width and height. translate, scaleAround, setScale and rotateBy change it, then recompute the
 * center, rebuild the selection path and realign the label overlay held in imageElement. Drawing
 * translates the canvas to the center and rotates it, so destination rectangles are built relative
 * to the center. A decoded bitmap is cached only while the element is selected and is recycled on
 * deselection; otherwise each draw decodes the file again.
 */
package app.annotation.shape;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.ToolType;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.unbescape.xml.XmlEscape;

/**
 * Image element of an annotation, drawn from a local bitmap file and written out as an SVG image tag.
 */
public class  DrawableElement extends SvgElement {
    protected float left;
    protected float top;
    protected float width;
    protected float height;
    /**
     * Rotation in degrees, written into the SVG transform and passed to both Canvas.rotate and
     * Matrix.postRotate.
     */
    private int rotation;
    /**
     * Recomputed only by updateCenter, which translate, scaleAround, setScale and rotateBy call;
     * the plain setters for position and size leave it unchanged until one of those runs.
     */
    private PointF center = new PointF();
    protected String href;
    public static int defaultColor = Color.parseColor("#5392FF");

    protected String filePath;
    protected String mimeType;

    /**
     * originX, originY, boundWidth and boundHeight are filled by rebuildPath. With keepAspect set
     * they give the letterboxed size used as the draw destination, and resetToOriginal copies them
     * back into the geometry.
     */
    protected float originX;
    protected float originY;
    protected float boundWidth;
    protected float boundHeight;
    protected Paint bitmapPaint;
    protected Paint outlinePaint;
    /**
     * Cached decode of filePath, kept only while selected; when it is null or recycled, the next
     * draw or rebuildPath decodes the file again.
     */
    protected Bitmap bitmap = null;
    protected boolean keepAspect = false;
    protected boolean showOutline = false;

    public DrawableElement() {
        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Midpoint of the unrotated rectangle, e.g. left 10 and width 40 give center x 30.
     */
    private void updateCenter() {
        center.x = left + width / 2f;
        center.y = top + height / 2f;
    }

    /**
     * Keeps the label overlay created by onUpdated on the same rectangle; does nothing before
     * onUpdated has run.
     */
    private void syncGeometry() {
        TextShape effect = imageElement;
        if (effect != null) {
            effect.setX(left);
            effect.setY(top);
            effect.setWidth(width);
            effect.setHeight(height);
        }
    }

    @Override
    protected Paint createStrokePaint() {
        // Mode 0 yields no outline paint, so drawInternal skips the rounded outline.
        if (AnnotationStyle.getInstance().getMode() == 0) {
            return null;
        }
        if (outlinePaint == null) {
            outlinePaint = new Paint();
            outlinePaint.setAlpha(0);
            outlinePaint.setAntiAlias(true);
            outlinePaint.setStyle(Paint.Style.STROKE);
            // Width scales with the style's opacity value, e.g. 2 gives a 6-pixel stroke.
            outlinePaint.setStrokeWidth(AnnotationStyle.getInstance().getOpacity() * 3.0f);
            outlinePaint.setColor(defaultColor);
        }
        // Reapplied on every call so later changes to the shared style or to defaultColor reach
        // the cached paint.
        outlinePaint.setStrokeWidth(AnnotationStyle.getInstance().getOpacity() * 3.0f);
        outlinePaint.setColor(defaultColor);
        return outlinePaint;
    }

    @Override
    public String getLabel() {
        // Coordinates are truncated by the int casts, so x 12.9 is written as 12; the rotation
        // pivot is the stored center and is not recomputed here.
        StringBuffer sb = new StringBuffer();
        //x,y,width,height,rotation

        sb.append(String.format(Locale.US, "<image x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" " +
                        "preserveAspectRatio=\"none\" " +
                        "transform=\"rotate(%d, %d, %d)\" ",
                (int) left,
                (int) top,
                (int) width,
                (int) height,
                rotation,
                (int) center.x,
                (int) center.y
        ));

        //append description
        sb.append(getDescription());

        sb.append("xlink:href=\"");
        // A null href becomes an empty attribute; otherwise the value is escaped for use inside a
        // quoted XML attribute.
        sb.append(href == null ? "" : XmlEscape.escapeXml10AttributeMinimal(href));
        sb.append("\"");

        //append extra attributes
        String extraAttributes = getExtraAttributes();
        // getExtraAttributes returns an empty string rather than null when there is nothing beyond
        // the attributes written above.
        if (extraAttributes.length() > 0) {
            sb.append(" ");
            sb.append(extraAttributes);
        }

        sb.append("/>");
        return sb.toString();
    }

    /**
     * Pulls the rectangle inside the style's bounds, left and top edges first, then right and
     * bottom. With bounds 0 to 100 and width 30, left -10 becomes 0 and left 90 becomes 70. When
     * width exceeds the bounds width the right-edge step runs last, so left ends below
     * bounds.left. Rotation is ignored, and center and path are not refreshed.
     */
    public void clampToBounds() {
        RectF bounds = AnnotationStyle.getInstance().getBounds();
        if (bounds.left > left) {
            left = bounds.left;
        }

        if (bounds.top > top) {
            top = bounds.top;
        }

        if (left + width > bounds.right) {
            left = bounds.right - width;
        }

        if (top + height > bounds.bottom) {
            top = bounds.bottom - height;
        }
    }

    /**
     * Restores the geometry from the values the last rebuildPath stored, then rebuilds. With
     * keepAspect off and rotation 0 these equal the current rectangle; with a rotation they hold
     * the rotated bounding size.
     */
    public void resetToOriginal() {
        left = originX;
        top = originY;
        width = boundWidth;
        height = boundHeight;
        rebuildPath();
    }


    @Override
    public ElementType2 getType() {
        return ElementType2.svgImage;
    }

    public PointF getCenter() {
        return center;
    }

    public float getHeight() {
        return height;
    }

    public String getHref() {
        return href;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getRotation() {
        return rotation;
    }

    public float getWidth() {
        return width;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    @Override
    public void copyFrom(SvgElement bse) {
        super.copyFrom(bse);
        // Throws ClassCastException unless bse is a DrawableElement.
        DrawableElement ia = (DrawableElement) bse;
        left = ia.left;
        top = ia.top;
        width = ia.width;
        height = ia.height;
        rotation = ia.rotation;
        center = ia.center;
        href = ia.href;
        filePath = ia.filePath;
        keepAspect = ia.keepAspect;
    }

    /**
     * Removes the keys that getLabel writes itself from the attributes map, so the map stays
     * changed after this call. The remaining entries are returned as key="value" pairs, each
     * followed by a space. Returns an empty string when the map is null, empty, or holds only
     * those keys.
     */
    public String getExtraAttributes() {
        if (attributes == null || attributes.size() == 0)
            return "";
        attributes.remove("x");
        attributes.remove("y");
        attributes.remove("width");
        attributes.remove("height");
        attributes.remove("preserveAspectRatio");
        attributes.remove("transform");
        attributes.remove("xlink:href");

        if (attributes.size() == 0)
            return "";

        Boolean isFirst = true;
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            Object attrKey = e.getKey();
            // Each value is escaped for a quoted XML attribute before formatting.
            String attrVal = XmlEscape.escapeXml10AttributeMinimal(e.getValue());
            if (isFirst) {
                sb.append(String.format(Locale.US, " %s=\"%s\" ", attrKey, attrVal));
                isFirst = false;
            } else {
                sb.append(String.format(Locale.US, "%s=\"%s\" ", attrKey, attrVal));
            }
        }
        return sb.toString();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public SignShape2 toCheckboxElement()
    {
        SignShape2 checkbox = new SignShape2();
        checkbox.copyFrom(this);
        // A missing value counts as checked, because only the exact string "0" gives false.
        String val = attributes.get("sign-checkbox-value");
        boolean isChecked = !"0".equals(val);
        checkbox.setChecked(isChecked);
        checkbox.onUpdated();
        return checkbox;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    /**
     * Each conversion copies the shared fields into a new element of another type and calls
     * onUpdated so it builds its own derived state; convertToNote skips onUpdated.
     */
    public PaletteShape convertToShape() {
        PaletteShape element = new PaletteShape();
        element.copyFrom(this);
        element.onUpdated();
        return element;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public SignShape convertToStamp() {
        SignShape element = new SignShape();
        element.copyFrom(this);
        element.onUpdated();
        return element;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public SignatureElement convertToNote() {
        SignatureElement element = new SignatureElement();
        element.copyFrom(this);
        return element;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    @SuppressLint("NewApi")
    public boolean fileExists(String filePath) {
        // Null or empty paths return false without touching the file system.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The text of the label drawn over the element, set by onUpdated.
     */
    public String getText() {
        // Null until onUpdated has created the label overlay.
        return imageElement != null ? imageElement.getText() : null;
    }

    @Override
    public void rebuildPath() {
        // Reuses the existing Path object with rewind instead of allocating a new one on each
        // rebuild.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        // Builds the axis-aligned bounding box of the rotated rectangle. mapRect rotates about the
        // origin, so only its size is kept, and it is recentered on the unrotated center. A 40 by
        // 20 rectangle at rotation 90 gives a 20 by 40 box around the same center.
        RectF rect = new RectF(left, top, left + width, top + height);
        PointF center = new PointF(rect.centerX(), rect.centerY());
        Matrix matrix = new Matrix();
        matrix.postRotate(this.getRotation());
        matrix.mapRect(rect);

        float newW = rect.width();
        float newH = rect.height();

        rect.left = (center.x - newW / 2f);
        rect.top = (center.y - newH / 2f);
        rect.right = (rect.left + newW);
        rect.bottom = (rect.top + newH);
        path.addRect(rect, Path.Direction.CCW);
        originX = left;
        originY = top;
        boundWidth = newW;
        boundHeight = newH;
        // Decodes the file when no live cached bitmap exists; that decoded copy is local to this
        // call and is not stored.
        Bitmap bm = bitmap;
        if (bm == null || bm.isRecycled()) {
            bm = BitmapFactory.decodeFile(filePath);
        }
        // With keepAspect, shrinks the box to the bitmap's proportions using the smaller scale
        // factor. A 200 by 100 bitmap in a 40 by 40 box gives factors 0.2 and 0.4, so 0.2 is used
        // and the result is 40 by 20.
        if (bm != null && keepAspect) {
            float widthAspect = newW / bm.getWidth();
            float heightAspect = newH / bm.getHeight();

            float aspectRatio = (widthAspect > heightAspect) ? heightAspect : widthAspect;
            boundWidth = bm.getWidth() * aspectRatio;
            boundHeight = bm.getHeight() * aspectRatio;

            originX = left;
            originY = top;
        }
        setPath(path);
    }

    @Override
    public void onUpdated() {
        // Builds a fresh, centered label overlay on the element's rectangle. Its text comes from
        // the shared style, chosen by getSampleCount, and any other count leaves the text unset.
        ImageElement effect = new ImageElement(this);
        effect.setX(left);
        effect.setY(top);
        effect.setWidth(width);
        effect.setHeight(height);
        effect.setTextAlign("center");
        effect.rebuildPath();
        effect.setFillColor(Color.parseColor("#646466"));
        effect.setStrokeWidth(0);
        effect.setFontSize(AnnotationStyle.getInstance().getLineWidth());

        switch (getSampleCount()) {
            case 70:
                effect.setText(AnnotationStyle.getInstance().getFontColorName());
                break;
            case 60:
                effect.setText(AnnotationStyle.getInstance().getShapeName());
                break;
            case 100:
                effect.setText(AnnotationStyle.getInstance().getTextValue());
                break;
        }
        // Replaces any earlier overlay, so getText and syncGeometry then refer to this one.
        imageElement = effect;
    }

    @Override
    public ToolType getAnnotationType() {
        return ToolType.Image;
    }

    @Override
    public boolean supportsResizeFlag() {
        return true;
    }

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        // Deselecting releases the cached pixels, and the next draw decodes the file again.
        if (!isSelected) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    @Override
    public void translate(float dx, float dy) {
        // Updates the rectangle, then the center, path and overlay in that order, because
        // rebuildPath reads left and top and the overlay must match them.
        left = left + dx;
        top = top + dy;
        updateCenter();
        rebuildPath();
        syncGeometry();
    }

    /**
     * Scales about the center: left moves by (scale - 1) * width / 2. Left 10, width 20 and scale
     * 2 give left 0 and width 40, with the center staying at 20.
     */
    public void scaleAround(float scale) {
        float dScale = scale - 1;
        left = left - dScale * width / 2f;
        top = top - dScale * height / 2f;
        width = width * scale;
        height = height * scale;
        updateCenter();
        rebuildPath();
        TextShape effect = imageElement;
        if (effect != null) {
            effect.setScale(scale);
        }
        syncGeometry();
    }

    @Override
    public boolean collectFiles(ArrayList<String> ss, ArrayList<String> fileName) {
        // Returns false when any argument or the element's filePath or href is null; otherwise
        // returns true, adding href and filePath to the two parallel lists only when the file
        // exists.
        if (ss == null || fileName == null || filePath == null || href == null) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            ss.add(href);
            fileName.add(filePath);
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        drawInternal(canvas, true, getHighlightPaint());
    }

    @Override
    public void drawShape(Canvas canvas) {
        drawInternal(canvas, false, null);
    }

    /**
     * When the local file is missing, asks the element's own resource loader, or else the
     * parent's, to load the href. It then returns without drawing if the file is still absent, so
     * only a later draw can show a file that arrives afterwards.
     */
    protected void drawInternal(Canvas canvas, boolean isSelected, Paint highlightPaint) {
        if (canvas == null) {
            return;
        }
        if (filePath == null || !fileExists(filePath)) {
            // the local file is missing, ask for it by its href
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
        if (filePath != null) {
            Bitmap bmp = bitmap;
            if (bmp == null || bmp.isRecycled()) {
                bmp = BitmapFactory.decodeFile(filePath);
            }
            if (bmp != null) {
                Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                Rect dst;
                if (keepAspect) {
                    // dst is offset by the center because the canvas is translated to the center
                    // before rotating; keepAspect draws the letterboxed bound size from the stored
                    // origin. Left 10, top 10, width 40 and height 20 give center 30,20 and dst
                    // from -20,-10 to 20,10.
                    dst = new Rect((int) (originX - getCenter().x), (int) (originY - getCenter().y),
                            (int) boundWidth + (int) (originX - getCenter().x), (int) boundHeight + (int) (originY - getCenter().y));
                } else {
                    dst = new Rect((int) (left - getCenter().x), (int) (top - getCenter().y),
                            (int) getWidth() + (int) (left - getCenter().x), (int) getHeight() + (int) (top - getCenter().y));
                }
                canvas.translate(getCenter().x, getCenter().y);
                canvas.rotate(getRotation());
                if (isSelected) {
                    //draw image background first if is selected
                    canvas.drawRect(dst.left - 5, dst.top - 5, dst.right + 5, dst.bottom + 5, highlightPaint);
                    // The outline is drawn only when createStrokePaint returns a paint and
                    // showOutline is set.
                    if (createStrokePaint() != null && showOutline) {
                        canvas.drawRoundRect(new RectF(dst), 3, 3, createStrokePaint());
                    }
                }
                canvas.drawBitmap(bmp, src, dst, bitmapPaint);
                // Keeps the decoded bitmap while selected so later draws skip decoding; an
                // unselected draw recycles its temporary copy right after use.
                if (getSelected() && bitmap != bmp) {
                    bitmap = bmp;
                }
                if (bitmap != bmp && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
        canvas.restore();
    }

    @Override
    public void setScale(float value) {
        // Scales every coordinate about the canvas origin, not the center; e.g. left 10 with value
        // 2 becomes 20.
        left *= value;
        top *= value;
        width *= value;
        height *= value;
        updateCenter();
        rebuildPath();
        TextShape effect = imageElement;
        if (effect != null) {
            effect.setScale(value);
        }
        syncGeometry();
    }

    public void rotateBy(int step) {
        // Subtracting means a positive step turns the image counterclockwise on screen, since
        // Canvas.rotate treats positive degrees as clockwise. The label overlay is not realigned
        // here.
        rotation -= step;
        updateCenter();
        rebuildPath();
    }

    public void drawWithPaint(Canvas canvas, Paint paint) {
        drawInternal(canvas, true, paint);
    }

    /**
     * Fetches the file for the href and keeps its local path; on error falls back to the cached copy if present.
     */
    @Override
    public void completeAll(final Callback<Void> callback) {
        // Without a pageView nothing is fetched and the callback is not called. On error, the
        // callback completes when a cache key is set and reports the error otherwise.
        if (pageView != null) {
            pageView.fetchAnnotationData(this.getUniqueId(), href, new Callback<String>() {
                @Override
                public void onCompleted(String filePath) {
                    // The callback parameter shadows the field, so the outer field is named
                    // explicitly.
                    DrawableElement.this.filePath = filePath;
                    callback.onCompleted(null);
                }
                @Override
                public void onError(int errorCode, String errorMsg) {
                    if(!TextUtils.isEmpty(AnnotationStyle.getInstance().getCacheKey())) {
                        // The cache path is the cache key and href joined with no separator added;
                        // filePath changes only if that file exists.
                        String file = AnnotationStyle.getInstance().getCacheKey() + href;
                        if(new File(file).exists()) {
                            DrawableElement.this.filePath = file;
                        }
                        callback.onCompleted(null);
                    } else {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        }
    }
}
