/*
 * Circle shape kept as a center and radius. rebuildPath turns these into a clockwise circle Path.
 * The base class takes its bounds from that path, and drawShape fills and strokes it with the
 * inherited style paints. translate shifts the center and rebuilds, but the plain setters do not,
 * so the path keeps the old values until rebuildPath or update runs.
 */
package app.annotation.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.belrazo.binder.ui.annotation.model.ToolType;

public class CircleElement extends SvgElement {

    @Override
    public ElementType2 getType() {
        return ElementType2.svgCircle;
    }

    private float centerX;
    private float centerY;
    private float radius;

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * e must be a CircleElement, or the casts throw ClassCastException. SvgElement.clone calls
     * copyFrom on the clone, and the call dispatches to this override, so cloning also carries the
     * center and radius across.
     */
    @Override
    public void copyFrom(SvgElement e) {
        super.copyFrom(e);
        centerX = ((CircleElement) e).centerX;
        centerY = ((CircleElement) e).centerY;
        radius = ((CircleElement) e).radius;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    /**
     * Delegates to SvgElement.clone, whose copyFrom call reaches the override above; no extra
     * copying is needed here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * Reuses the existing Path with rewind instead of allocating one on every move. setPath then
     * refreshes the cached bounds from it. Example: center (50,50) and radius 10 give path bounds
     * 40..60 on both axes.
     */
    @Override
    public void rebuildPath() {
        if (this.path == null) {
            this.path = new Path();
        } else {
            this.path.rewind();
        }
        this.path.addCircle(getCenterX(), getCenterY(), getRadius(), Path.Direction.CW);
        setPath(path);
    }

    @Override
    public ToolType getAnnotationType() {
        return ToolType.None;
    }

    @Override
    public void translate(float dx, float dy) {
        // drag and setPosition both reach this method, and the rebuild keeps the path and bounds
        // in step with the new center.
        centerX += dx;
        centerY += dy;
        rebuildPath();
    }

    @Override
    public void drawShape(Canvas canvas) {
        if (!isRenderable()) {
            return;
        }
        // A path that was never built is created on first draw, so a freshly configured circle
        // renders without an explicit update.
        if (path == null) {
            rebuildPath();
        }
        // Fill is drawn before stroke so the outline stays on top. Either paint is null when its
        // color is unset, and that layer is skipped.
        if (path != null) {
            Paint fill = createFillPaint();
            if (fill != null) {
                canvas.drawPath(path, fill);
            }
            Paint stroke = createStrokePaint();
            if (stroke != null) {
                canvas.drawPath(path, stroke);
            }
        }
    }

    /**
     * Returns null, unlike the base class's empty string.
     */
    @Override
    public String getLabel() {
        return null;
    }
}
