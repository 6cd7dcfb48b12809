/*
 * Models a straight line annotation between two endpoints, saved as an SVG line tag with an inline
 * style and drawn with the stroke paint from the base class. translate, setScale and onMoved
 * rebuild the two-point path after changing the endpoints. The plain setters do not rebuild it,
 * and drawShape builds the path only when none exists yet. Handle dragging matches the selected
 * point against the endpoints by exact value and keeps selectedPoint in step with the moved end.
 */
package app.annotation.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineElement extends SvgElement {
    private float x1;
    private float x2;
    private float y1;
    private float y2;

    @Override
    public ElementType2 getType() {
        return ElementType2.svgLine;
    }

    @Override
    public String getDescription() {
        StringBuffer sb = new StringBuffer();
        //append style
        String strokeColor = "none";
        String fillColor = "none";
        int strokeLineCap = 0;

        // Only red, green and blue are written, so any alpha in the color is dropped; opacity goes
        // out separately as stroke-opacity.
        if (getStrokeColor() != null) {
            int colorR = Color.red(getStrokeColor());
            int colorG = Color.green(getStrokeColor());
            int colorB = Color.blue(getStrokeColor());
            strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)", colorR, colorG, colorB);
        }

        if (getFillColor() != null) {
            int colorR = Color.red(getFillColor());
            int colorG = Color.green(getFillColor());
            int colorB = Color.blue(getFillColor());
            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", colorR, colorG, colorB);
        }

        if (getStrokeCap() == Paint.Cap.ROUND) {
            strokeLineCap = 1;
        }

        // Opacity in 0 to 255 becomes a fraction, e.g. 127 gives 0.498039. The stroke width is
        // truncated and also reused as the miter limit.
        sb.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                fillColor,
                strokeColor,
                (getOpacity() * 1.0) / 255,
                (int) getStrokeWidth(),
                strokeLineCap == 1 ? "round" : "butt",
                "round",
                (int) getStrokeWidth()));
        return sb.toString();
    }

    @Override
    public String getLabel() {
        //<line x1="25" y1="25" x2="400" y2="5" style="fill:none;stroke:black;stroke-width:10" />
        StringBuffer sb = new StringBuffer();
        sb.append("<line ");   //start tag

        //x1,y1,x2,y2
        sb.append(String.format(Locale.US, "x1=\"%.0f\" y1=\"%.0f\" ", x1, y1));
        sb.append(String.format(Locale.US, "x2=\"%.0f\" y2=\"%.0f\" ", x2, y2));

        //description
        sb.append(getDescription());

        sb.append(" />");//end tag

        return sb.toString();
    }

    public float getX1() {
        return this.x1;
    }

    public float getX2() {
        return this.x2;
    }

    public float getY1() {
        return this.y1;
    }

    public float getY2() {
        return this.y2;
    }

    @Override
    public void copyFrom(SvgElement bse) {
        super.copyFrom(bse);
        // Throws ClassCastException unless bse is a LineElement.
        LineElement ia = (LineElement) bse;
        x1 = ia.x1;
        x2 = ia.x2;
        y1 = ia.y1;
        y2 = ia.y2;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    @Override
    public void rebuildPath() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        // The path is rebuilt from scratch each time, while rewind keeps the same Path object.
        path.moveTo(getX1(), getY1());
        path.lineTo(getX2(), getY2());
        setPath(path);
    }

    @Override
    public List<PointF> getHandles() {
        // Returns new PointF copies, so changing them leaves the endpoints untouched; onMoved
        // matches against their values instead.
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(x1, y1));
        points.add(new PointF(x2, y2));
        return points;
    }

    @Override
    public String toString() {
        return "uniqueId = " + getUniqueId() + " isHidden: " + isHidden() + " Line: [" + x1 + ", " + y1 + "] -> [" + x2 + ", " + y2 + "]";
    }

    @Override
    public ToolType getAnnotationType() {
        return ToolType.Line;
    }

    @Override
    public void translate(float dx, float dy) {
        x1 = x1 + dx;
        y1 = y1 + dy;
        x2 = x2 + dx;
        y2 = y2 + dy;
        rebuildPath();
    }

    @Override
    public void drawShape(Canvas canvas) {
        if (!isRenderable()) return;
        // Builds the path lazily when none exists yet; nothing is drawn when createStrokePaint
        // returns null.
        if (path == null) rebuildPath();
        Paint p = createStrokePaint();
        if (p != null) {
            canvas.drawPath(path, p);
        }
    }

    @Override
    public void setScale(float value) {
        // The base class scales first, then both endpoints are scaled about the canvas origin,
        // e.g. (10,5) with value 2 becomes (20,10).
        super.setScale(value);
        x1 *= value;
        y1 *= value;
        x2 *= value;
        y2 *= value;
        rebuildPath();
    }

    @Override
    public void onMoved(float x, float y) {
        Log.d("SvgLineElement", "currentHandle: " + selectedPoint);
        Log.d("SvgLineElement", "current x1 = " + x1 + ", y1 = " + y1 + ", x2 = " + x2 + ", y2 = " + y2);
        Log.d("SvgLineElement", "moveHandle() called with: toX = [" + x + "], toY = [" + y + "]");
        // Exact float comparison, so selectedPoint must hold an endpoint's current value. If both
        // ends coincide the first end wins; if neither matches, no endpoint moves.
        if (selectedPoint.x == x1 && selectedPoint.y == y1) {
            x1 = x;
            y1 = y;
        } else if (selectedPoint.x == x2 && selectedPoint.y == y2) {
            x2 = x;
            y2 = y;
        }
        rebuildPath();
        // Keeps selectedPoint equal to the moved endpoint so the next drag event matches it again.
        selectedPoint.x = x;
        selectedPoint.y = y;
    }

}
