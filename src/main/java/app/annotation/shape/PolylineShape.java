/*
 * An open polyline kept as a list of points: rebuildPath moves to the first point and draws lines
 * to the rest without closing, and translate changes the points in place before rebuilding.
 * getLabel gives null.
 */
package app.annotation.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ToolType;

import java.util.ArrayList;
import java.util.List;

/**
 * A polyline shape.
 *
 */
public class PolylineShape extends SvgElement {

	private ArrayList<PointF> points = new ArrayList<>();
	@Override
	public ElementType2 getType() {
		return ElementType2.svgPolyline;
	}

	@Override
	public String getLabel() {
		return null;
	}

	public List<PointF> getPoints() {
		return points;
	}

	@Override
	public void copyFrom(SvgElement srcobj) {
		super.copyFrom(srcobj);
		PolylineShape srcline = (PolylineShape) srcobj;
		// Each point is copied, so translating either shape leaves the other's points alone.
		this.points = new ArrayList<>();
		for (PointF point : srcline.getPoints()) {
			this.points.add(new PointF(point.x, point.y));
		}
	}

	/**
	 * Moves each point by (dx, dy) in place, so any list obtained from getPoints shows the new
	 * positions.
	 */
	@Override
	public void translate(float dx, float dy) {
		for (PointF point : points) {
			point.x = point.x + dx;
			point.y = point.y + dy;
		}
		this.rebuildPath();
	}

	@Override
	public Object clone()throws CloneNotSupportedException {
		Object newobj = super.clone();
		// super.clone runs copyFrom, so the clone gets its own copies of the points.
		return newobj;
	}

	/**
	 * Add a new point.
	 * @param x
	 * @param y
	 */
	public void addPoint(float x, float y) {
		points.add(new PointF(x, y));
	}

	/**
	 * Unlike the polygon, no close is added, so (0,0), (10,0), (0,10) leave two edges ending at
	 * (0,10); a single point gives just a moveto.
	 */
	@Override
	public void rebuildPath() {
		if (path == null) {
			path = new Path();
		} else {
			path.rewind();
		}
		boolean start = true;
		for (PointF point : getPoints()) {
			if (start) {
				path.moveTo(point.x, point.y);
				start = false;
			} else {
				path.lineTo(point.x, point.y);
			}
		}
		setPath(path);
	}

	@Override
	public ToolType getAnnotationType() {
		return ToolType.None;
	}

	/**
	 * rebuildPath always assigns a Path, so the draw calls below receive one; fill is painted
	 * before stroke.
	 */
	@Override
	public void drawShape(Canvas canvas) {
		if (isRenderable() == false) return;

		if (path == null) {
			rebuildPath();
		}
		
		Paint paint = createFillPaint();
		if (paint != null) {
			canvas.drawPath(path, paint);
		}
		
		paint = createStrokePaint();
		if (paint != null) {
			canvas.drawPath(path, paint);
		}
	}

}
