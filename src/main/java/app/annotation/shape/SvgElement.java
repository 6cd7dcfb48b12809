/*
 * Abstract base for the annotation shapes. It keeps a cached Path that subclasses fill in
 * rebuildPath, and bounds, hit tests and dirty rects all derive from it. Stroke and fill come from
 * explicit colors or, failing those, from a style string parsed into a StyleMap. Elements form a
 * tree through parent and children: selection, page view and completeAll pass down it, while
 * getSelected and getUniqueId look up it. draw paints the shape, then its handles, and copies go
 * through clone, which runs copyFrom so nested children, attributes and image get their own
 * instances.
 */
package app.annotation.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationService;
import com.belrazo.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class SvgElement extends BaseElement implements Serializable {

    protected Paint highlightPaint;
    protected ImageElement imageElement;
    protected float strokeWidth = 2.0f;
    protected Paint placeholderPaint;
    /**
     * Default radius in pixels of selection handles.
     */
    protected static int handleRadius = 24;
    protected float scale = 1f;
    /**
     * Null until rebuildPath or setPath sets it; getBounds triggers a rebuild on demand.
     */
    protected Path path = null;
    /**
     * Set of style's name and its value.
     */
    protected Map<String, String> attributes = null;
    /**
     * The handle last hit by findHandle; a miss leaves it unchanged.
     */
    protected PointF selectedPoint;
    protected AnnotationService pageView;
    protected boolean highlighted = false;
    private String name;
    private String uniqueId;
    private StyleMap styleMap;
    private boolean hidden = false;
    private GroupShape parent = null;
    private Boolean selected = false;
    private List<SvgElement> children = null;
    /**
     * Cache refreshed only by setPath; getBounds recomputes from the path and never reads it.
     */
    private RectF bounds;
    private Integer strokeColor;
    /**
     * Only stroke paints use it; createFillPaint ignores it.
     */
    private Integer opacity = 0xff;
    private Integer fillColor;
    /**
     * A single paint per element, reconfigured for each circle that drawHandles paints.
     */
    private Paint handlePaint = new Paint();
    private Paint.Cap strokeCap = Paint.Cap.ROUND;
    private static int handleStrokeWidth = 2;
    private static int handleDotRadius = 10;
    /**
     * Shared by all the callbacks of a completeAll call on this element.
     */
    private int completedCount = 0;

    public SvgElement() {
        new Paint();
    }

    public Paint.Cap getStrokeCap() {
        return strokeCap;
    }

    /**
     * An explicit stroke color wins; otherwise the style's stroke entry is parsed. Null means no
     * stroke, which also keeps getBounds from widening the bounds.
     */
    public Integer getStrokeColor() {
        if (strokeColor != null) {
            return strokeColor;
        }
        if (styleMap != null) {
            return styleMap.getColor("stroke");
        }
        return (null);
    }

    /**
     * Null when there is no stroke color, so callers skip that layer. setAlpha must follow
     * setColor, because setColor replaces the alpha with the color's own.
     */
    Paint createStrokePaint() {
        Integer strokeColor = getStrokeColor();
        if (strokeColor != null) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setColor(strokeColor);
            stroke.setStrokeWidth(strokeWidth);
            stroke.setAlpha(opacity);
            stroke.setStrokeCap(strokeCap);
            return (stroke);
        }
        return (null);
    }

    public abstract ToolType getAnnotationType();

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public StyleMap getStyleMap() {
        return styleMap;
    }

    public ImageElement getImageElement() {
        return imageElement;
    }

    public ElementType2 getType() {
        return ElementType2.svgPath;
    }

    /**
     * Walks up the parents until one has an id, so children without their own id share the group's
     * id and compare equal to it in equals.
     */
    public String getUniqueId() {
        if (uniqueId == null && getParent() != null) {
            return getParent().getUniqueId();
        }
        return uniqueId;
    }

    public boolean isInViewport() {
        return isInsideClip(getBounds());
    }

    /**
     * Whether the rect lies inside the annotation bounds, or no bounds are set.
     */
    protected boolean isInsideClip(RectF dirty) {
        // contains needs the whole rect inside, so an element crossing the edge counts as outside.
        // When no bounds are set, everything counts as inside.
        return AnnotationStyle.getInstance().getBounds() == null || AnnotationStyle.getInstance()
                .getBounds().contains(dirty);
    }

    /**
     * styleMap, bounds and path are assigned by reference, while children, attributes and the
     * image element get new instances. Copied children are reparented through a cast to
     * GroupShape, so the target must be a GroupShape whenever other has children.
     */
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);
        name = other.name;
        uniqueId = other.uniqueId;
        styleMap = other.styleMap;
        bounds = other.bounds;
        strokeColor = other.strokeColor;
        opacity = other.opacity;
        strokeCap = other.strokeCap;
        strokeWidth = other.strokeWidth;
        fillColor = other.fillColor;
        path = other.path;
        hidden = other.hidden;
        if (other.children != null) {
            children = new ArrayList();
            for (SvgElement child : other.children) {
                SvgElement childCopy = child.copy();
                childCopy.setParent((GroupShape) this);
                children.add(childCopy);
            }
        }
        if (other.attributes != null) {
            attributes = new HashMap(other.attributes);
        } else {
            attributes = null;
        }
        selected = other.selected;
        if (other.imageElement != null) {
            try {
                imageElement = (ImageElement) other.imageElement.clone();
            } catch (CloneNotSupportedException e) {
                Log.e("SvgElement", "Error when clone element", e);
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone makes the field copy. copyFrom then replaces the nested objects so the clone
        // owns its children list, attribute map and image element. Because copyFrom is virtual,
        // subclass overrides copy their own fields here too.
        SvgElement clone = (SvgElement) super.clone();
        if (clone != null) {
            clone.copyFrom(this);
        }
        return clone;
    }

    public void setStyle(String style) {
        // Replaces any earlier map; a null style gives an empty one.
        styleMap = new StyleMap(style);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SvgElement)) {
            return false;
        }
        // Without an id, even comparing an element with itself returns false.
        if (getUniqueId() == null) {
            return false;
        }
        return o != null && getUniqueId().equals(((SvgElement) o).getUniqueId());
    }

    public void drawShape(Canvas canvas) {
    }

    public void moveBy(float dx, float dy, boolean copying) {
        // The copying flag reaches setPosition as reset, which the base ignores.
        setPosition(dx, dy, copying);
    }

    public void translate(float dx, float dy) {
    }

    private float distance(PointF p1, PointF p2) {
        return (float) (Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2)));
    }

    public void onMoved(float dx, float dy) {
    }

    protected Paint createPlaceholderPaint() {
        if (placeholderPaint == null) {
            placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            placeholderPaint.setStyle(Paint.Style.FILL);
            placeholderPaint.setColor(Color.GRAY);
            placeholderPaint.setAlpha(127);
        }
        return placeholderPaint;
    }

    /**
     * Pads the rounded-out bounds by the scaled handle radius plus 1, so handles drawn at the
     * corners are repainted too. Worked: scale 1.5 gives round(36) + 1 = 37 px on each side.
     */
    public Rect getDirtyRect() {
        Rect dirty = new Rect();
        getBounds().roundOut(dirty);
        int strokeWidth = Math.round(handleRadius * scale) + 1;
        dirty.left -= strokeWidth;
        dirty.top -= strokeWidth;
        dirty.right += strokeWidth;
        dirty.bottom += strokeWidth;
        return dirty;
    }

    public Boolean getSelected() {
        // True if this element or any ancestor is selected, found by recursing up the parent
        // chain.
        if (getParent() != null) {
            return selected || getParent().getSelected();
        }
        return selected;
    }

    public List<SvgElement> getChildren() {
        return children;
    }

    public Integer getFillColor() {
        if (fillColor != null) {
            return fillColor;
        } else if (styleMap != null) {
            return styleMap.getColor("fill");
        }
        return null;
    }

    /**
     * Like createStrokePaint but without opacity or width; null when no fill color is found.
     */
    Paint createFillPaint() {
        Integer fillColor = getFillColor();
        if (fillColor != null) {
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setStyle(Paint.Style.FILL);
            fill.setColor(fillColor);
            return (fill);
        }
        return (null);
    }

    @Override
    public String toString() {
        return "uniqueId = " + getUniqueId() + ", " + getType();
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Built once per element; subclasses may return another paint.
     */
    protected Paint getHighlightPaint() {
        if (highlightPaint == null) {
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlightPaint.setStyle(Paint.Style.FILL);
            highlightPaint.setColor(Color.CYAN);
        }
        return highlightPaint;
    }

    public GroupShape getParent() {
        return parent;
    }

    public Integer getOpacity() {
        return opacity;
    }

    /**
     * Propagates down the whole subtree, while getSelected reads upward, so a selected group's
     * children report selected either way.
     */
    public void setSelected(boolean value) {
        selected = value;
        if (getChildren() != null) {
            for (SvgElement child : children) {
                child.setSelected(value);
            }
        }
    }

    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpacity(Integer opacity) {
        this.opacity = opacity;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Hits the stroked bounding rectangle, not the path outline.
     */
    public boolean containsPoint(float x, float y) {
        return getBounds().contains(x, y);
    }

    /**
     * Picks the first handle in list order within 2 * handleRadius of p, 48 px by default. The
     * distance is not multiplied by scale, unlike the drawn handle.
     */
    public boolean findHandle(PointF p) {
        List<PointF> pts = getHandles();
        if (pts != null) {
            for (PointF pt : pts) {
                if (distance(p, pt) <= ((2.0F * handleRadius))) {
                    selectedPoint = pt;
                    return true;
                }
            }
        }
        return false;
    }

    public List<PointF> getHandles() {
        return null;
    }

    protected void drawHandles(Canvas canvas) {
        // Each handle is a blue ring of radius handleRadius * scale, a white disc inset by the
        // ring width, and a blue dot of handleDotRadius * scale. Only the ring uses alpha 200,
        // because the later setColor calls replace it.
        List<PointF> pts = getHandles();
        if (pts != null) {
            for (PointF pt : pts) {
                handlePaint.setAntiAlias(true);
                handlePaint.setAlpha(200);
                handlePaint.setStyle(Paint.Style.STROKE);
                handlePaint.setColor(Color.BLUE);
                handlePaint.setStrokeWidth(handleStrokeWidth * scale);
                canvas.drawCircle(pt.x, pt.y, handleRadius * scale, handlePaint);
                handlePaint.setStyle(Paint.Style.FILL);
                handlePaint.setColor(Color.WHITE);
                canvas.drawCircle(pt.x, pt.y, (handleRadius - handleStrokeWidth) * scale,
                        handlePaint);
                handlePaint.setStyle(Paint.Style.FILL);
                handlePaint.setColor(Color.BLUE);
                canvas.drawCircle(pt.x, pt.y, handleDotRadius * scale, handlePaint);
            }
        }
    }

    public void setParent(GroupShape parent) {
        this.parent = parent;
    }

    public void setChildren(ArrayList<SvgElement> children) {
        this.children = children;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
    }

    public void setStrokeCap(Paint.Cap strokeCap) {
        this.strokeCap = strokeCap;
    }

    public void setPath(Path p) {
        // A null path empties the cached bounds, if an earlier non-null path created them.
        path = p;
        if (p != null) {
            if (bounds == null) {
                bounds = new RectF();
            }
            // getBounds reads the path just assigned, so it does not rebuild; the cached rect is
            // updated in place.
            bounds.set(getBounds());
        } else if (bounds != null) {
            bounds.setEmpty();
        }
    }

    public boolean isClosed() {
        return false;
    }

    @Override
    public RectF getBounds() {
        // A missing path is rebuilt by the subclass. The base rebuildPath does nothing, so a plain
        // element yields an empty rect at the origin.
        if (path == null) {
            rebuildPath();
        }
        RectF bounds = new RectF();
        if (path != null) {
            path.computeBounds(bounds, true);
        }
        // A negative inset grows the rect by the full stroke width on every side. Worked: a circle
        // at (50,50) with radius 10 and stroke 2 gives 38..62.
        if (getStrokeColor() != null) {
            float strokeWidth = this.strokeWidth;
            bounds.inset(-strokeWidth, -strokeWidth);
        }
        return bounds;
    }

    public void rebuildPath() {
    }

    protected int getStyleColor(String key) {
        // With no entity for key, a fixed fallback color is returned; otherwise the color comes
        // from the entity's getOrder value.
        User2 entity = AnnotationStyle.getInstance().getEntity(key);
        int color;
        if (entity != null) {
            color = entity.getOrder();
        } else {
            color = Color.parseColor("#F0F0F5");
        }
        return color;
    }

    protected int getStyleSize(String key) {
        User2 entity = AnnotationStyle.getInstance().getEntity(key);
        int size;
        if (entity != null) {
            size = entity.getPosition();
        } else {
            // -1 marks that no entity exists for key.
            size = -1;
        }
        return size;
    }

    /**
     * Set the scale. This will be used for handle radius.
     */
    public void setScale(float scale) {
        // The stroke width is multiplied, not set, so repeated calls compound: width 2 with
        // setScale(2) called twice becomes 8.
        this.scale = scale;
        strokeWidth *= scale;
    }

    protected boolean isCurrentUser(String uid) {
        // False whenever no current user is set.
        User2 current = AnnotationStyle.getInstance().getEntity();
        // A field still held has no id yet: it is the current user's.
        return current != null && (uid == null || current.equals(AnnotationStyle.getInstance().getEntity(uid)));
    }

    protected boolean isVisibleFor(String uid) {
        // Mode 1 shows fields whose owner is unknown or is the current user. Mode 3 shows none,
        // mode 2 shows only the selected user's, and any other mode shows all.
        if (AnnotationStyle.getInstance().getMode() == 1) {
            User2 e = AnnotationStyle.getInstance().getEntity();
            User2 n = AnnotationStyle.getInstance().getEntity(uid);
            if (n == null) {
                return true;
            } else {
                return e != null && e.equals(n);
            }
        } else if (AnnotationStyle.getInstance().getMode() == 3) {
            return false;
        } else if (AnnotationStyle.getInstance().getMode() == 2) {
            User2 selectedEntity = AnnotationStyle.getInstance().getSelectedEntity();

            User2 target = AnnotationStyle.getInstance().getEntity(uid);
            return selectedEntity != null && target != null && selectedEntity.equals(target);
        }
        return true;
    }

    public boolean isRenderable() {
        return (!isDiscarded() && !isHidden());
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean hasText() {
        return false;
    }

    public boolean supportsResizeFlag() {
        return false;
    }

    /**
     * Adds this element's remote files and their local copies to the two lists; false when it has
     * none.
     */
    public boolean collectFiles(ArrayList<String> urls, ArrayList<String> files) {
        return false;
    }

    public boolean validate(ArrayList<String> errors, ArrayList<String> warnings) {
        return false;
    }

    /** Whether the element has a file of its own to upload, as collectFiles reports it. */
    public boolean hasValidationErrors() {
        // The files list is thrown away; only whether any url was added matters. The base
        // collectFiles adds none, so the base result is false.
        ArrayList<String> urls = new ArrayList<>();
        collectFiles(urls, new ArrayList<>());
        return !urls.isEmpty();
    }

    public void applyScale(float scale) {
        setScale(scale);
    }

    public void setPosition(float x, float y, boolean reset) {
        // reset is ignored, and x and y act as offsets rather than an absolute position.
        translate(x, y);
    }

    /**
     * Fetches a file the element shows but has no local copy of, through the page's annotation
     * service; null while the element is not attached to a page.
     */
    public interface ResourceLoader {
        void load(String url);
    }

    /**
     * The loader uses url only in its log message. load runs completeAll on this element and logs
     * a failure; success needs no action.
     */
    public ResourceLoader getResourceLoader() {
        if (pageView == null) {
            return null;
        }
        return url -> completeAll(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
            }

            @Override
            public void onError(int code, String message) {
                Log.d("SvgElement", "load " + url + " failed: " + message);
            }
        });
    }

    public SvgElement copy() {
        SvgElement c = null;
        // Returns null when cloning fails, after logging, so callers must check.
        try {
            c = (SvgElement) clone();
        } catch (CloneNotSupportedException e) {
            Log.e("SvgElement", "cloneElement: ", e);
        }
        return c;
    }

    public void update() {
        rebuildPath();
    }

    public void onUpdated() {
    }

    public int getSampleCount() {
        return 0;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void draw(Canvas canvas) {
        // Handles are painted after the shape so they stay on top.
        drawShape(canvas);
        drawHandles(canvas);
    }

    public boolean isMovable() {
        return true;
    }

    public void drag(float dx, float dy) {
        // Moves, then undoes the move if the new bounds leave the style bounds, so the element
        // stays put instead of being clamped. Example: right edge at 95, clip ending at 100 and dx
        // 10 put the edge at 105, so the element moves back.
        translate(dx, dy);
        if (!isInViewport()) {
            // out of clip
            translate(-dx, -dy);
        }
    }

    public String getDescription() {
        return "";
    }

    public String getLabel() {
        return "";
    }

    public void setPageView(com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationService pageView) {
        // Pushes the page view to every descendant, so their resource loaders work.
        this.pageView = pageView;
        if (children != null) {
            for (SvgElement child : children) {
                child.setPageView(pageView);
            }
        }
    }

    public void completeAll(final Callback<Void> callback) {
        // The callback fires once, when the last child completes; a child error is passed on to
        // it. No children completes at once.
        if (children != null && children.size() > 0) {
            // Worked: with three children the counter goes 1, 2, 3, and the callback fires on the
            // third.
            completedCount = 0;
            for (final SvgElement child : children) {
                child.completeAll(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        completedCount++;
                        if (completedCount == children.size()) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.d("SvgElement", "onError() called with: errorCode = [" + code +
                                "], message = [" + message + "]");
                        // Each failing child forwards its error, so onError can fire more than
                        // once. The counter then never reaches the size, so onCompleted does not
                        // fire.
                        callback.onError(code, message);
                    }
                });
            }
        } else {
            callback.onCompleted(null);
        }
    }

    public enum ElementType2 {
        svgGroup, svgPath, svgRect, svgCircle, svgEllipse, svgLine, svgPolyline, svgPolygon, svgText, svgImage, svgAudio;
    }

    public static class StyleMap implements Serializable {
        HashMap<String, String> styles = new HashMap<>();

        /**
         * Accepts '#' hex, rgb(r,g,b) and rgba(r,g,b,a) with decimal components. Any other form,
         * or a parse failure, yields null.
         */
        public Integer getColor(String key) {
            String value = styles.get(key);
            if (value == null) {
                return (null);
            }
            if (value.startsWith("#")) {
                try {
                    // toArgb makes hex without an alpha byte opaque: #FF0000 gives 0xFFFF0000.
                    // Eight digits above 7FFFFFFF exceed the int range, so parseInt throws and the
                    // result is null.
                    return (toArgb(Integer.parseInt(value.substring(1), 16)));
                } catch (NumberFormatException e) {
                    return (null);
                }
            }
            if (value.startsWith("rgb(")) {
                value = value.substring(4);
                value = value.replace(")", "");
                value = value.replace(" ", "");
                value = value.replace("\t", "");
                value = value.replace("\n", "");
                try {
                    String[] rgb = value.split(",");
                    if (rgb.length != 3) {
                        return (null);
                    }
                    int r = Integer.parseInt(rgb[0], 10);
                    int g = Integer.parseInt(rgb[1], 10);
                    int b = Integer.parseInt(rgb[2], 10);
                    return (toArgb((r << 16) | (g << 8) | b));
                } catch (NumberFormatException e) {
                    return (null);
                }
            }
            // The alpha must be an integer byte, so a fraction such as 0.5 fails parsing and gives
            // null. This branch bypasses toArgb, so alpha 0 stays transparent.
            if (value.startsWith("rgba(")) {
                value = value.substring(5);
                value = value.replace(")", "");
                value = value.replace(" ", "");
                value = value.replace("\t", "");
                value = value.replace("\n", "");
                try {
                    String[] rgba = value.split(",");
                    if (rgba.length != 4) {
                        return (null);
                    }
                    int r = Integer.parseInt(rgba[0], 10);
                    int g = Integer.parseInt(rgba[1], 10);
                    int b = Integer.parseInt(rgba[2], 10);
                    int a = Integer.parseInt(rgba[3], 10);
                    return ((a << 24) | (r << 16) | (g << 8) | b);
                } catch (NumberFormatException e) {
                    return (null);
                }
            }
            return (null);
        }

        /**
         * A zero top byte is treated as no alpha given and forced opaque, so a fully transparent
         * color never comes out of the hex or rgb forms.
         */
        private Integer toArgb(int argb) {
            if ((argb & 0xFF000000) == 0) {
                argb |= 0xFF000000;
            }
            return (argb);
        }

        public String getRaw(String key) {
            return styles.get(key);
        }

        /**
         * Drops alpha; null becomes black.
         */
        public static String toRgbString(Integer color) {
            if (color == null) {
                return "rgb(0,0,0)";
            }
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            return String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }

        /**
         * Only setStyle calls this. Entries are split on ';', then on ':' or, failing that, '='.
         * An entry that splits into exactly two parts on neither is dropped, and a repeated key
         * keeps its last value.
         */
        private StyleMap(String style) {
            if (style == null) {
                return;
            }
            for (String entries : style.split(";")) {
                String[] entry = entries.split(":");
                if (entry.length == 2) {
                    styles.put(entry[0].trim(), entry[1].trim());
                } else {
                    entry = entries.split("=");
                    if (entry.length == 2) {
                        styles.put(entry[0].trim(), entry[1].trim());
                    }
                }
            }
        }
    }
}
