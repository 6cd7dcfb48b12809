/*
 * A closed polygon kept as a list of points: rebuildPath draws a line through them in order and
 * closes back to the first, translate and setScale change the points in place before rebuilding,
 * and getLabel gives null.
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
 * A polygon shape
 *
 */
public class PolygonShape extends SvgElement {

	private ArrayList<PointF> points = new ArrayList<PointF>();

	@Override
	public ElementType2 getType() {
		return ElementType2.svgPolygon;
	}

	@Override
	public String getLabel() {
		return null;
	}

	/**
	 * Get the points.
	 * @return 
	 */
	public List<PointF> getPoints() {
		return points;
	}

	@Override
	public void copyFrom(SvgElement srcobj) {
		super.copyFrom(srcobj);
		PolygonShape src = (PolygonShape) srcobj;
		// Each point is copied, so moving either polygon does not move the other's points.
		this.points = new ArrayList<PointF>(src.getPoints().size());
		for (PointF point : src.getPoints()) {
			this.points.add(new PointF(point.x, point.y));
		}
	}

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
		return super.clone();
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
	 * Example: points (0,0), (10,0), (0,10) give a moveto, two lines and a close back to (0,0).
	 * With no points the Path holds no lines.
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
		path.close();
		setPath(path);
	}

	@Override
	public ToolType getAnnotationType() {
		return ToolType.None;
	}

	/**
	 * Fill is painted before stroke; a null paint skips its pass.
	 */
	@Override
	public void drawShape(Canvas canvas) {
		if (isRenderable() == false) return;

		if (path == null) {
			rebuildPath();
		}
		
		if (path != null) {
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

	/**
	 * Scales every point about the origin, so (3,4) at scale 2 becomes (6,8), then rebuilds the
	 * Path.
	 */
	@Override
	public void setScale(float scale) {
		super.setScale(scale);
		for (PointF point : points) {
			point.x = point.x * scale;
			point.y = point.y * scale;
		}
		this.rebuildPath();
	}

}
