/*
 * Models an axis-aligned rectangle annotation with optional rounded corners, which can be output
 * as an SVG rect element or drawn as an Android Path. Geometry lives in left, top, width, height
 * and the corner radii. Every mutator that changes geometry (translate, setScale, onMoved) ends by
 * calling rebuildPath, so the cached path matches the fields. getHandles and onMoved share one
 * contract: a drag must start from one of the four exact corner points that getHandles returns.
 */
package app.annotation.shape;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ToolType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class RectShape2 extends SvgElement {
    /**
     * 边框的左边距
     */
    private float left;
    
    /**
     * 边框的上边距
     */
    private float top;
    
    /**
     * 边框的高度
     */
    private float height;
    
    /**
     * 边框的宽度
     */
    private float width;
    
    /**
     * 矩形圆角的横半径
     */
    private float roundX;
    
    /**
     * 矩形圆角纵半径
     */
    private float roundY;
    
    @Override
    public ElementType2 getType() {
        return ElementType2.svgRect;
    }
    
    @Override
    public String getDescription() {
        // Builds the inline style attribute. A null stroke or fill colour becomes "none". Opacity
        // on a 0–255 scale is divided by 255, so 255 gives 1.000000 and 128 gives about 0.501961.
        // The rounded stroke width also serves as the miter limit, the line join is always round,
        // and any cap other than ROUND is written as butt.
        StringBuffer sb = new StringBuffer();
        String s = "none";
        String stroke = "none";
        Integer sc = getStrokeColor();
        if (sc != null) {
            String a = String.format(Locale.US, "rgb(%d,%d,%d)", Color.red(sc), Color.green(sc), Color.blue(sc));
            stroke = a;
        }
        if (getFillColor() != null) {
            String a = String.format(Locale.US, "rgb(%d,%d,%d)", Color.red(getFillColor()), Color.green(getFillColor()),
                    Color.blue(getFillColor()));
            s = a;
        }
        sb.append(String
                .format(Locale.US,
                        "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                        s, stroke, getOpacity() * 1.0 / 255, Math.round(getStrokeWidth()),
                        getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt", "round", Math.round(getStrokeWidth())));
        return sb.toString();
    }
    
    @Override
    public String getLabel() {
        String s = null;
        RectF f = new RectF();
        f.top = getTop();
        f.bottom = getTop() + getHeight();
        f.left = getLeft();
        f.right = getLeft() + getWidth();
        float min = Math.min(f.height(), f.width());
        getRoundX();
        // The corner radius comes from roundX alone and is capped at half the shorter side minus
        // one, then floored at 0. For example, 40×20 with roundX 30 gives min(30, 20/2−1) = 9.
        // This matches rebuildPath, so the SVG and the drawn shape agree.
        float radio = Math.min(getRoundX(), min / 2 - 1);
        if (radio <= 0) {
            radio = 0;
        }
        // rx and ry are written only when either radius field is non-zero, and both receive the
        // same clamped value. Coordinates are cast to int, which truncates, so 10.9 is written as
        // 10.
        if (roundX == 0 && roundY == 0) {
            s = String.format(Locale.US, "<rect x=\"%d\" y=\"%d\"  width=\"%d\" height=\"%d\" %s/>", (int) left,
                    (int) top, (int) width, (int) height, getDescription());
        } else {
            s = String
                    .format(Locale.US,
                            "<rect x=\"%d\" y=\"%d\" rx=\"%d\" ry=\"%d\"  width=\"%d\" height=\"%d\" %s/>", (int) left,
                            (int) top, (int) radio, (int) radio, (int) width, (int) height, getDescription());
        }
        return s;
    }
    
    public float getHeight() {
        return height;
    }
    
    public float getRoundX() {
        return roundX;
    }
    
    public float getRoundY() {
        return roundY;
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
    public void copyFrom(SvgElement svg) {
        super.copyFrom(svg);
        // The argument is cast without a type check, so passing any other SvgElement subtype
        // throws ClassCastException after super.copyFrom has already run.
        this.left = ((RectShape2) svg).left;
        this.top = ((RectShape2) svg).top;
        this.width = ((RectShape2) svg).width;
        this.height = ((RectShape2) svg).height;
        this.roundX = ((RectShape2) svg).roundX;
        this.roundY = ((RectShape2) svg).roundY;
    }
    
    public void setHeight(float height) {
        this.height = height;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    public void setRoundX(float roundX) {
        this.roundX = roundX;
    }
    
    public void setRoundY(float roundY) {
        this.roundY = roundY;
    }
    
    public void setWidth(float width) {
        this.width = width;
    }
    
    public void setLeft(float left) {
        this.left = left;
    }
    
    public void setTop(float top) {
        this.top = top;
    }
    
    @Override
    public void rebuildPath() {
        // Reuses the existing Path by rewinding it rather than allocating a new one on every
        // geometry change.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        RectF rf = new RectF();
        rf.top = getTop();
        rf.bottom = getTop() + getHeight();
        rf.left = getLeft();
        rf.right = getLeft() + getWidth();
        float min = Math.min(rf.height(), rf.width());
        getRoundX();
        float radio = Math.min(getRoundX(), min / 2 - 1);
        if (radio <= 0) {
            radio = 0;
        }
        // Uses the same clamped radius for x and y, so roundY never affects the drawn shape.
        path.addRoundRect(rf, radio, radio, Path.Direction.CW);
        setPath(path);
    }
    
    @Override
    public List<PointF> getHandles() {
        // Handles come in the fixed order top-left, bottom-left, top-right, bottom-right. onMoved
        // recognises a drag only when selectedPoint equals one of these coordinates exactly, since
        // it compares floats with ==.
        List<PointF> pointList = new ArrayList<PointF>();
        // left-top
        PointF lt = new PointF(left, top);
        pointList.add(lt);
        // left-bottom
        PointF lb = new PointF(left, top + height);
        pointList.add(lb);
        // right-top
        PointF rt = new PointF(left + width, top);
        pointList.add(rt);
        // right-bottom
        PointF rb = new PointF(left + width, top + height);
        pointList.add(rb);
        return pointList;
    }
    
    @Override
    public ToolType getAnnotationType() {
        return ToolType.Rect;
    }
    
    @Override
    public void translate(float dx, float dy) {
        // Moves only the origin. Width, height and radii stay as they are.
        left += dx;
        top += dy;
        
        rebuildPath();
    }
    
    @Override
    public void drawShape(Canvas canvas) {
        if (!isRenderable()) {
            return;
        }
        // The path is built lazily on the first draw when no geometry change has created it yet.
        // Nothing is drawn if createStrokePaint returns null.
        if (path == null) {
            rebuildPath();
        }
        Paint paint = createStrokePaint();
        if (paint != null) {
            canvas.drawPath(path, paint);
        }
    }
    
    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        // Multiplies every length in place, so scaling compounds: two calls with 2 leave the shape
        // four times its original size.
        left *= scale;
        top *= scale;
        roundX *= scale;
        roundY *= scale;
        width *= scale;
        height *= scale;
        
        rebuildPath();
    }
    
    @Override
    public void onMoved(float x, float y) {
        // The corner under selectedPoint follows the pointer while the opposite corner stays
        // fixed. For example, left 10, top 10, width 100, height 50, dragging the top-left corner
        // to (20,5) gives width 90, height 55, left 20, top 5, so the right edge stays at 110 and
        // the bottom at 60.
        if (selectedPoint.x == this.left && selectedPoint.y == this.top) {
            width = width + selectedPoint.x - x;
            height = height + selectedPoint.y - y;
            this.left = x;
            this.top = y;
        } else if (selectedPoint.x == this.left && selectedPoint.y == this.top + this.height) {
            width = width + selectedPoint.x - x;
            height = height - selectedPoint.y + y;
            this.left = x;
        } else if (selectedPoint.x == this.left + this.width && selectedPoint.y == this.top) {
            width = width - selectedPoint.x + x;
            height = height + selectedPoint.y - y;
            this.top = y;
        } else if (selectedPoint.x == this.left + this.width && selectedPoint.y == this.top + this.height) {
            width = width - selectedPoint.x + x;
            height = height - selectedPoint.y + y;
        }
        rebuildPath();
        // update selectedPoint
        selectedPoint.x = x;
        selectedPoint.y = y;
    }
}
