/*
 * Builds a filled arrow outline from two points: startPoint is the tail and endPoint is the tip.
 * rebuildPath derives the shaft, head and wing sizes from the distance between the points. It
 * writes a closed chain of move, cubic and line segments into the inherited segments list and
 * passes it up to PathShape. translate, setScale and onMoved change the two points in place and
 * then rebuild, so the outline follows the points. Nothing is rebuilt while either point is null.
 */
package app.annotation.shape;

import android.graphics.Color;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.belrazo.binder.common.ui.util.DensityUtils;
import com.belrazo.binder.ui.annotation.model.ToolType;

/**
 * Class to display the line with the arrow
 */
public class ArrowLineShape extends PathShape {
    public PointF startPoint;
    public PointF endPoint;

    @Override
    public ToolType getAnnotationType() {
        return ToolType.ArrowLine;
    }

    /**
     * Writes into left and right the two points that lie size/2 from start, one on each side of
     * the start-to-end line. line1 and line2 are the direction vector turned a quarter turn each
     * way, then scaled by wingsLength over the line length. Example: start (0,0), end (10,0) and
     * size 4 give line1 (0,10) and line2 (0,-10). With a length of 10 that yields left (0,2) and
     * right (0,-2).
     */
    private boolean computeWings(PointF start, PointF end, float size, PointF left, PointF right) {
        float wingsLength = size * 0.5f;
        PointF line = new PointF();
        PointF line1 = new PointF();
        PointF line2 = new PointF();

        line.x = end.x - start.x;
        line.y = end.y - start.y;
        line1.x = -line.y;
        line1.y = line.x;
        line2.x = line.y;
        line2.y = -line.x;
        float lineLength = DensityUtils.distance(start, end);
        // When the points coincide, both outputs collapse onto start and false is returned, so
        // there is no division by zero. rebuildPath ignores this result.
        if (lineLength <= 0.0001) {
            left.x = start.x;
            left.y = start.y;
            right.x = start.x;
            right.y = start.y;
            return false;
        }
        left.x = start.x + line1.x * (wingsLength / lineLength);
        left.y = start.y + line1.y * (wingsLength / lineLength);
        right.x = start.x + line2.x * (wingsLength / lineLength);
        right.y = start.y + line2.y * (wingsLength / lineLength);
        return true;
    }

    @Override
    public int getSampleCount() {
        return 10;
    }

    /**
     * Builds the SVG style attribute. Each colour is reduced to its red, green and blue channels,
     * so its alpha is dropped, and a null colour becomes none.
     */
    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer();
        String stroke = "none";
        Integer strokeColor = this.getStrokeColor();
        if (strokeColor != null) {
            int r = Color.red(strokeColor);
            int g = Color.green(strokeColor);
            int b = Color.blue(strokeColor);
            stroke = String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        }

        String fill = "none";
        if (this.getFillColor() != null) {
            int r = Color.red(this.getFillColor());
            int g = Color.green(this.getFillColor());
            int b = Color.blue(this.getFillColor());
            fill = String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        }

        // Opacity is scaled from 0-255 to 0-1, so 51 gives 0.200000. The stroke width is truncated
        // to an int and is written both as stroke-width and as the miter limit.
        buffer.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"", fill, stroke, 1.0D * (double)this.getOpacity() / 255.0D, (int)this.getStrokeWidth(), "butt", "miter", (int)this.getStrokeWidth()));
        return buffer.toString();
    }

    /**
     * Shifts the field objects themselves by the given offsets and then rebuilds; does nothing
     * while either point is null.
     */
    @Override
    public void translate(float byX, float byY) {
        if (this.startPoint != null && this.endPoint != null) {
            PointF point = this.startPoint;
            point.x += byX;
            point = this.startPoint;
            point.y += byY;
            point = this.endPoint;
            point.x += byX;
            point = this.endPoint;
            point.y += byY;
            this.rebuildPath();
        }

    }

    /**
     * For a fraction from 0 to 1, returns the point that far along from start to end; for example,
     * start (100,0), end (0,0) and 0.25 give (75,0). Any other fraction goes to
     * DensityUtils.extrapolate, which is called with the two points only.
     */
    private PointF interpolate(PointF start, PointF end, float distance) {
        PointF result = new PointF();
        if (distance >= 0.0D && distance <= 1) {
            result.x = (1 - distance) * start.x + distance * end.x;
            result.y = (1 - distance) * start.y + distance * end.y;
            return result;
        } else {
            return DensityUtils.extrapolate(start, end);
        }
    }

    /**
     * Returns startPoint pushed away from endPoint. The x offset is half the vertical spread of p1
     * and p2, and the y offset is half their horizontal spread; a zero difference takes the
     * subtracting branch. Example: p1 (0,2), p2 (0,-2), start (0,0) and end (10,0) give the point
     * (-2,0), just behind the tail.
     */
    private PointF computeControlPoint(PointF p1, PointF p2, PointF startPoint, PointF endPoint) {
        PointF ctrlPoint = new PointF();
        float deltaX = (p1.x - p2.x) / 2.0f;
        float deltaY = (p1.y - p2.y) / 2.0f;
        deltaX = Math.abs(deltaX);
        deltaY = Math.abs(deltaY);
        if (startPoint.x - endPoint.x > 0.0f) {
            ctrlPoint.x = startPoint.x + deltaY;
        } else {
            ctrlPoint.x = startPoint.x - deltaY;
        }
        if (startPoint.y - endPoint.y > 0.0f) {
            ctrlPoint.y = startPoint.y + deltaX;
        } else {
            ctrlPoint.y = startPoint.y - deltaX;
        }
        return ctrlPoint;
    }

    /**
     * Regenerates the outline from the two points; every mutator in this class calls it after
     * changing a point. If either point is null, the old segments stay.
     */
    @Override
    public void rebuildPath() {
        if (this.startPoint != null && this.endPoint != null) {
            this.segments.clear();
            PointF leftBottomWing = new PointF();
            PointF rightBottomWing = new PointF();
            PointF rightWing = new PointF();
            PointF rightTopWing = new PointF();
            PointF leftTopWing = new PointF();
            PointF leftWing = new PointF();
            PointF ctrlLeftWing = new PointF();
            PointF ctrlRightWing = new PointF();
            PointF ctrlPoint = new PointF();
            PointF p1 = new PointF();
            PointF p2 = new PointF();
            // All sizes are fractions of the arrow length L, clamped to ranges: wings L/15 in
            // [2,10], shaft width L/30 in [2,6], and head width L/8 in [2,25]. For L = 150 this
            // gives 10, 5 and 18.75.
            float arrowHeadSize = DensityUtils.distance(this.startPoint, this.endPoint);
            float wingsLength = arrowHeadSize / 15.0f;
            if (wingsLength < 2.0f) {
                wingsLength = 2.0f;
            } else if (wingsLength > 10.0f) {
                wingsLength = 10.0f;
            }
            float bodyWidth = arrowHeadSize / 30.0f;
            if (bodyWidth < 2.0f) {
                bodyWidth = 2.0f;
            } else if (bodyWidth > 6.0f) {
                bodyWidth = 6.0f;
            }
            float headWidth = arrowHeadSize / 8.0f;
            if (headWidth < 2.0f) {
                headWidth = 2.0f;
            } else if (headWidth > 25.0f) {
                headWidth = 25.0f;
            }
            // These factors are distances back from the tip, counted in wing lengths. The last one
            // also sets the full span between the outer wings.
            float baseHead2ArrowHead = 5.0f;
            float wingHead2ArrowHead = 6.0f;
            float headWing2ArrowHead = 6.0f;
            // shrink the head proportionally when the line is too short for it
            if (6.0f * wingsLength > arrowHeadSize) {
                // Reached only when wingsLength sits at its floor of 2 and L is under 12, because
                // 6*L/15 never exceeds L. For L = 6 the ratio is 6/2/6 = 0.5. The head base
                // therefore moves to 2.5 wing lengths and the outer wings to 3, which is the tail
                // itself (3*2/6 = 1.0), with a span of 6.
                wingHead2ArrowHead = (arrowHeadSize / wingsLength / wingHead2ArrowHead);
                baseHead2ArrowHead = (wingHead2ArrowHead * baseHead2ArrowHead);
                headWing2ArrowHead = (wingHead2ArrowHead * headWing2ArrowHead);
                wingHead2ArrowHead = headWing2ArrowHead;
            }
            computeWings(this.startPoint, this.endPoint, bodyWidth, leftBottomWing, rightBottomWing);
            // The interpolation fractions are measured from the tip. With L = 150 and wings of 10,
            // the head base sits 50 units back with a half-width of 9.375. The outer wings sit 60
            // units back, 30 units to each side.
            PointF wingBaseCenter = interpolate(this.endPoint, this.startPoint, baseHead2ArrowHead * wingsLength/arrowHeadSize);
            computeWings(wingBaseCenter, this.endPoint, headWidth, leftTopWing, rightTopWing);
            PointF wingHeadCenter = interpolate(this.endPoint, this.startPoint, headWing2ArrowHead * wingsLength/arrowHeadSize);
            computeWings(wingHeadCenter, this.endPoint, wingsLength * wingHead2ArrowHead, leftWing, rightWing);
            ctrlPoint = computeControlPoint(leftBottomWing, rightBottomWing, this.startPoint, this.endPoint);
            ctrlLeftWing.x = ctrlPoint.x - this.startPoint.x + leftBottomWing.x;
            ctrlLeftWing.y = ctrlPoint.y - this.startPoint.y + leftBottomWing.y;
            ctrlRightWing.x = ctrlPoint.x - this.startPoint.x + rightBottomWing.x;
            ctrlRightWing.y = ctrlPoint.y - this.startPoint.y + rightBottomWing.y;
            // The outline starts at the shaft's left corner at the tail. Two cubics round the
            // tail, then lines run through the right head base, the right outer wing, the tip, the
            // left outer wing and the left head base. The close draws the shaft's left edge. The
            // tip is the third line after the last cubic, and copyFrom relies on that.
            MoveSegment firstSegment = new MoveSegment(leftBottomWing.x, leftBottomWing.y);
            this.segments.add(firstSegment);
            this.segments.add(new CubicSegment(ctrlPoint.x, ctrlPoint.y, ctrlLeftWing.x, ctrlLeftWing.y, (ctrlPoint.x + ctrlLeftWing.x)/2.0f, (ctrlPoint.y + ctrlLeftWing.y)/2.0f));
            this.segments.add(new CubicSegment(rightBottomWing.x, rightBottomWing.y, (ctrlPoint.x + ctrlRightWing.x)/2.0f, (ctrlPoint.y + ctrlRightWing.y)/2.0f, ctrlRightWing.x, ctrlRightWing.y));
            this.segments.add(new LineSegment(rightTopWing.x, rightTopWing.y));
            this.segments.add(new LineSegment(rightWing.x, rightWing.y));
            this.segments.add(new LineSegment(this.endPoint.x, this.endPoint.y));
            this.segments.add(new LineSegment(leftWing.x, leftWing.y));
            this.segments.add(new LineSegment(leftTopWing.x, leftTopWing.y));
            this.segments.add(new CloseSegment());
            this.setSegments(this.segments);
            super.rebuildPath();
        }
    }

    /**
     * Returns the shape's own point objects, not copies. A caller that edits them moves the arrow
     * without a rebuild.
     */
    @Override
    public List<PointF> getHandles() {
        java.util.List<PointF> handles = new ArrayList(2);
        handles.add(this.startPoint);
        handles.add(this.endPoint);
        return handles;
    }

    /**
     * Points from another arrow are copied into new PointF objects, so the two shapes do not share
     * them; if either source point is null, the current points are kept.
     */
    @Override
    public void copyFrom(SvgElement obj) {
        super.copyFrom(obj);
        if (obj instanceof ArrowLineShape) {
            ArrowLineShape line = (ArrowLineShape)obj;
            if (line.startPoint != null && line.endPoint != null) {
                this.startPoint = new PointF(line.startPoint.x, line.startPoint.y);
                this.endPoint = new PointF(line.endPoint.x, line.endPoint.y);
            }
        } else if (obj instanceof PathShape) {
            PathShape path = (PathShape)obj;
            int lineSegment = 0;

            // A moveTo sets startPoint. A cubic moves startPoint halfway toward that cubic's first
            // control point and restarts the line count. The third line after that becomes
            // endPoint, but only while endPoint is still null.
            for(int i = 0; i < path.getSegments().size(); ++i) {
                PathSegment segment = path.getSegments().get(i);
                PathSegment.SegmentType type = segment.getType();
                if (type == PathSegment.SegmentType.moveTo) {
                    MoveSegment moveSegment = (MoveSegment)segment;
                    this.startPoint = new PointF(moveSegment.getX(), moveSegment.getY());
                } else if (type == PathSegment.SegmentType.lineTo) {
                    LineSegment lineTo = (LineSegment)segment;
                    ++lineSegment;
                    if (3 == lineSegment && this.endPoint == null) {
                        this.endPoint = new PointF(lineTo.getX(), lineTo.getY());
                    }
                } else if (type == PathSegment.SegmentType.curveToCubic) {
                    CubicSegment cubic = (CubicSegment)segment;
                    PointF ctrlPoint = new PointF(cubic.getCtrl1X(), cubic.getCtrl1Y());
                    this.startPoint.set((this.startPoint.x + ctrlPoint.x) / 2.0F, (this.startPoint.y + ctrlPoint.y) / 2.0F);
                    lineSegment = 0;
                }
            }
        }

    }

    /**
     * After the base scaling, multiplies both points' coordinates, so scale 2 moves (3,4) to
     * (6,8). It then rebuilds so the head sizes follow the new length.
     */
    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        if (this.startPoint != null && this.endPoint != null) {
            PointF point = this.startPoint;
            point.x *= scale;
            point = this.startPoint;
            point.y *= scale;
            point = this.endPoint;
            point.x *= scale;
            point = this.endPoint;
            point.y *= scale;
            this.rebuildPath();
        }

    }

    /**
     * Moves whichever handle equals the inherited selectedPoint, checking the start point first.
     * The arguments are stored as the new coordinates rather than added, so they are an absolute
     * position.
     */
    @Override
    public void onMoved(float dx, float dy) {
        if (this.selectedPoint.equals(this.startPoint)) {
            PointF point = this.startPoint;
            point.x = dx;
            point = this.startPoint;
            point.y = dy;
            this.rebuildPath();
        } else if (this.selectedPoint.equals(this.endPoint)) {
            PointF point = this.endPoint;
            point.x = dx;
            point = this.endPoint;
            point.y = dy;
            this.rebuildPath();
        }

    }
}
