/*
 * Builds a smoothed stroke from raw points: each addPoint or translate regenerates the inherited
 * segments from the points, then PathShape turns them into the drawn Path. Only the stroke is
 * drawn, since the fill paint is null.
 */
package app.annotation.shape;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.common.ui.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * This is a quad path builder shape.
 *
 */
public class SmoothPathShape extends PathShape {

	public List<PointF> points = new ArrayList<PointF>();

	@Override
	public void copyFrom(SvgElement srcobj) {
		super.copyFrom(srcobj);
		this.points = new ArrayList<PointF>();
		SmoothPathShape src = (SmoothPathShape)srcobj;
		for (PointF point : src.points)
			this.points.add(new PointF(point.x, point.y));
	}

	@Override
	public void translate(float dx, float dy) {
		for (PointF point : points) {
			point.x = point.x + dx;
			point.y = point.y + dy;
		}
		this.rebuildPath();
	}

	/**
	 * Add a new point to list.
	 * @param x
	 * @param y
	 */
	public void addPoint(float x, float y) {
		points.add(new PointF(x, y));
		this.rebuildPath();
	}

	/**
	 * Segments are rebuilt from scratch on every call, so direct edits to them are lost. One point
	 * becomes a move plus a line to itself, which PathShape draws offset by one unit; two points
	 * become a plain move and line.
	 */
	@Override
	public void rebuildPath() {
		if (path != null) {
			path.reset();
		} else {
			path = new Path();
		}
		path.reset();
		this.segments.clear();

		// More than two points are joined by quadratic curves, each controlled by the previous point.
		PointF p1 = null;
		if (points.size() >= 1) {
			p1 = points.get(0);
		}
		if (points.size() == 1) {
			MoveSegment moveTo = new MoveSegment(p1.x, p1.y);
			LineSegment lineTo = new LineSegment(p1.x, p1.y);
			moveTo.buildCommand();
			lineTo.buildCommand();
			segments.add(moveTo);
			segments.add(lineTo);

		} else if (points.size() == 2) {
			p1 = points.get(0);
			MoveSegment moveTo = new MoveSegment(p1.x, p1.y);
			PointF p2 = points.get(1);
			LineSegment line = new LineSegment(p2.x, p2.y);
			segments.add(moveTo);
			segments.add(line);

		} else if (points.size() > 2) {
			p1 = points.get(0);
			MoveSegment moveTo = new MoveSegment(p1.x, p1.y);
			this.segments.add(moveTo);
			for (int i = 1, j = points.size(); i < j; i++) {
				PointF p2 = points.get(i);
				// The last point is only ever passed to midPoint; each curve ends at what midPoint
				// returns for the current and previous points.
				PointF mid = DensityUtils.midPoint(p2, p1);
				QuadSegment quad = new QuadSegment(mid.x, mid.y, p1.x, p1.y);
				quad.buildCommand();
				this.segments.add(quad);
				p1 = p2;
			}
		}
		super.rebuildPath();
	}

	@Override
	public void setScale(float scale) {
		// super.setScale rebuilds from the still unscaled points, discarding its scaled segments;
		// this rebuild, after the points are scaled, is the one that lasts.
		super.setScale(scale);
		for (PointF point : points) {
			point.x = point.x * scale;
			point.y = point.y * scale;
		}
		this.rebuildPath();
	}

	@Override
	Paint createFillPaint() {
		return null;
	}
}
