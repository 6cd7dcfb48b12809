/*
 * Keeps a path as an ordered list of segments and turns it into two outputs: rebuildPath walks the
 * list into a reusable Android Path for drawing, and getLabel writes an SVG path element from
 * toPathData and the style text of getDescription. translate and setScale edit segment coordinates
 * in place and then rebuild the Path, while addSegment and setSegments leave the Path as it was
 * until rebuildPath runs. The closed flag affects only the drawn Path. copyFrom and clone give a
 * copy its own new segment objects.
 */
package app.annotation.shape;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import app.annotation.shape.PathSegment.SegmentType;

import com.belrazo.binder.ui.annotation.model.ToolType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("DefaultLocale")
public class PathShape extends SvgElement {

	/**
	 * Starts as a CopyOnWriteArrayList, so iterating it while segments are added does not throw;
	 * copyFrom and setSegments replace it with whatever list they build or receive.
	 */
	protected List<PathSegment> segments = new CopyOnWriteArrayList<PathSegment>();
	/**
	 * When true, rebuildPath closes the last subpath after all segments; getLabel ignores it.
	 */
	private boolean closed = false;

	@Override
	public ElementType2 getType() {
		return ElementType2.svgPath;
	}

	@Override
	public String getDescription() {
		// Builds the style attribute: colors become rgb() with alpha dropped, a missing color
		// gives "none", stroke-opacity is getOpacity()/255 with six decimals (255 gives 1.000000,
		// 128 gives 0.501961), and the stroke width is rounded and reused as the miter limit, so
		// 2.6 writes 3 for both. The line join is always round; the cap is round only for
		// Paint.Cap.ROUND, otherwise butt.
		StringBuffer buffer = new StringBuffer();
		String stroke = "none";
		String fill = "none";
		Integer strokeColor = getStrokeColor();
		if (strokeColor != null) {
			int red = Color.red(strokeColor);
			int green = Color.green(strokeColor);
			int blue = Color.blue(strokeColor);
			stroke = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
		}
		if (getFillColor() != null) {
			int red = Color.red(getFillColor());
			int green = Color.green(getFillColor());
			int blue = Color.blue(getFillColor());
			fill = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
		}

		return buffer
				.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;"
				+ "stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"", fill, stroke,
				getOpacity()*1.0/255, Math.round(getStrokeWidth()),
				getStrokeCap() == Paint.Cap.ROUND? "round" : "butt", "round", Math.round(getStrokeWidth())))
		.toString();
	}

	@Override
	public String getLabel() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<path ");
		// Example output: <path d="M10,20 L30,40 " style="..." />, with the path data inside
		// double quotes.
		buffer.append("d=\"").append(PathShape.toPathData(segments)).append("\" ");
		buffer.append(this.getDescription());
		buffer.append(" />");
		return buffer.toString();
	}

	/**
	 * Returns null for an empty list rather than throwing.
	 */
	public PathSegment getLastSegment() {
		int size = this.segments.size();
		if (size > 0) {
			return this.segments.get(size - 1);
		}
		return null;
	}

	/**
	 * Hands out the live list, so changes made by the caller alter this shape directly.
	 */
	public List<PathSegment> getSegments() {
		return segments;
	}

	public boolean isClosed2() {
		return closed;
	}

	/**
	 * Create a new snapshot according to the shape.
	 * @return
	 */
	public ArrowLineShape snapshot() {
		ArrowLineShape shape = new ArrowLineShape();
		shape.copyFrom(this);
		return shape;
	}

	/**
	 * Fails with ClassCastException unless srcobj is a PathShape. Each segment is rebuilt from its
	 * coordinates, so the two shapes share no segment objects, but cached command strings are not
	 * carried over: a move at x 12.6 built with buildCommand writes "M12," in the source and
	 * "M13," in the copy, whose toPathData formats with rounding.
	 */
	@Override
	public void copyFrom(SvgElement srcobj) {
		super.copyFrom(srcobj);
		PathShape srcline = (PathShape) srcobj;
		List<PathSegment> newSegments = new ArrayList<PathSegment>();
		for (PathSegment seg : srcline.segments) {
			PathSegment newseg = null;
			switch (seg.getType()) {
			case moveTo:
				MoveSegment moveseg = (MoveSegment)seg;
				newseg = new MoveSegment(moveseg.getX(), moveseg.getY());
				break;
			case lineTo:
				LineSegment lineseg = (LineSegment)seg;
				newseg = new LineSegment(lineseg.getX(), lineseg.getY());
				break;
			case curveToCubic:
				CubicSegment cubic = (CubicSegment)seg;
				newseg = new CubicSegment(cubic.getEndX(), cubic.getEndY(),
						cubic.getCtrl1X(), cubic.getCtrl1Y(), cubic.getCtrl2X(), cubic.getCtrl2Y());
				break;
			case curveToQuadratic:
				QuadSegment quad = (QuadSegment)seg;
				newseg = new QuadSegment(quad.getEndX(), quad.getEndY(), quad.getCtrlX(), quad.getCtrlY());
				break;
			case arcTo:
				ArcSegment arc = (ArcSegment)seg;
				newseg = new ArcSegment(arc.getX(), arc.getY(), arc.getRadiusX(), arc.getRadiusY(),
						arc.getXAxisRotation(), arc.isLargeArc(), arc.isSweep());
				break;
			case close:
				newseg = new CloseSegment();
				break;
			}
			if (newseg != null)
				newSegments.add(newseg);
		}
		// The result is a plain ArrayList, replacing the CopyOnWriteArrayList a new shape starts
		// with.
		this.segments = newSegments;
		this.closed = srcline.closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	/**
	 * copyFrom gives the clone a fresh segment list; an exception there is printed and swallowed,
	 * and the clone is returned anyway.
	 */
	@Override
	public Object clone()throws CloneNotSupportedException {
		SvgElement newobj = (SvgElement)super.clone();
		if (newobj != null) {
			try {
				newobj.copyFrom(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return newobj;
	}

	/**
	 * Reuses one Path, rewinding it instead of allocating a new one, and hands it to setPath at
	 * the end.
	 */
	@Override
	public void rebuildPath() {
		if (path == null)
			path = new Path();
		else
			path.rewind();

		List<PathSegment> segments = getSegments();
		// A move followed by a line to the same point: offset the end by one unit.
		if (getSegments().size() == 2) {
			PathSegment path1 = getSegments().get(0);
			PathSegment path2 = getSegments().get(1);

			if (path1.getType() == SegmentType.moveTo && path2.getType() == SegmentType.lineTo) {
				MoveSegment moveTo = (MoveSegment) path1;
				LineSegment lineTo = (LineSegment) path2;
				// Exact float equality is required: move (5,5) then line (5,5) draws from (5,5) to
				// (6,6), while the stored segments keep (5,5).
				if (moveTo.getX() == lineTo.getX() && moveTo.getY() == lineTo.getY()) {
					path.moveTo(moveTo.getX(), moveTo.getY());
					path.lineTo(lineTo.getX() + 1, lineTo.getY() + 1);
					setPath(path);

					if (this.isClosed2()) {
						path.close();
					}

					return;
				}
			}
		}

		// Each segment maps to one Path call; cubic control points are passed before the end
		// point, and a close segment ends its subpath here, in list order.
		for (PathSegment seg : segments) {
			SegmentType type = seg.getType();

			if (type == SegmentType.moveTo) {
				MoveSegment moveToSeg = (MoveSegment) seg;
				path.moveTo(moveToSeg.getX(), moveToSeg.getY());

			} else if (type == SegmentType.lineTo) {
				LineSegment lineToSeg = (LineSegment) seg;
				path.lineTo(lineToSeg.getX(), lineToSeg.getY());

			} else if (type == SegmentType.curveToCubic) {
				CubicSegment cubicSeg = (CubicSegment) seg;
				path.cubicTo(cubicSeg.getCtrl1X(), cubicSeg.getCtrl1Y(), cubicSeg.getCtrl2X(),
						cubicSeg.getCtrl2Y(), cubicSeg.getEndX(), cubicSeg.getEndY());

			} else if (type == SegmentType.curveToQuadratic) {
				QuadSegment quadSegment = (QuadSegment) seg;
				path.quadTo(quadSegment.getCtrlX(), quadSegment.getCtrlY(), quadSegment.getEndX(),
						quadSegment.getEndY());

			} else if (type == SegmentType.arcTo) {
				ArcSegment arcSeg = (ArcSegment) seg;
				// Arcs are drawn as straight lines to their end point.
				path.lineTo(arcSeg.getX(), arcSeg.getY());

			} else if (type == SegmentType.close) {
				path.close();
			}
		}

		// Applied after the loop, so it closes the last subpath only.
		if (this.isClosed2()) {
			path.close();
		}

		this.setPath(path);
	}

	@Override
	public ToolType getAnnotationType() {
		return ToolType.None;
	}

	/**
	 * Shifts every stored point, including curve control points, by (dx, dy); arc radii and
	 * rotation stay as they are, and close segments have nothing to move. The Path is then rebuilt
	 * so that drawing follows.
	 */
	@Override
	public void translate(float dx, float dy) {
		for (PathSegment pathSegement : getSegments()) {
			switch (pathSegement.getType()) {
			case moveTo:
				MoveSegment moveTo = (MoveSegment)pathSegement;
				moveTo.setX(moveTo.getX() + dx);
				moveTo.setY(moveTo.getY() + dy);
				break;
			case lineTo:
				LineSegment lineTo = (LineSegment)pathSegement;
				lineTo.setX(lineTo.getX() + dx);
				lineTo.setY(lineTo.getY() + dy);
				break;
			case curveToCubic:
				CubicSegment cubic = (CubicSegment)pathSegement;
				cubic.setEndX(cubic.getEndX() + dx);
				cubic.setEndY(cubic.getEndY() + dy);
				cubic.setCtrl1X(cubic.getCtrl1X() + dx);
				cubic.setCtrl1Y(cubic.getCtrl1Y() + dy);
				cubic.setCtrl2X(cubic.getCtrl2X() + dx);
				cubic.setCtrl2Y(cubic.getCtrl2Y() + dy);
				break;
			case curveToQuadratic:
				QuadSegment quad = (QuadSegment)pathSegement;
				quad.setEndX(quad.getEndX() + dx);
				quad.setEndY(quad.getEndY() + dy);
				quad.setCtrlX(quad.getCtrlX() + dx);
				quad.setCtrlY(quad.getCtrlY() + dy);
				break;
			case arcTo:
				ArcSegment arc = (ArcSegment)pathSegement;
				arc.setX(arc.getX() + dx);
				arc.setY(arc.getY() + dy);
				break;
			}
		}
		this.rebuildPath();
	}

	/**
	 * Convert the segments to path string
	 * @param segments
	 * @return
	 */
	public static String toPathData(List<PathSegment> segments) {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < segments.size(); i++) {
			PathSegment seg = segments.get(i);
			String command = seg.getCommand();
			SegmentType type = seg.getType();
			if (type == SegmentType.moveTo) {
				MoveSegment moveSeg = (MoveSegment)seg;
				if (command != null) {
					buffer.append(command);
				} else {
					buffer.append(String.format(Locale.US,"M%.0f,%.0f ", moveSeg.getX(), moveSeg.getY()));
				}

			} else if (type == SegmentType.lineTo) {
				if (i == 0) {
					buffer.append("M0,0 ");
				}
				LineSegment lineSeg = (LineSegment)seg;
				if (command != null) {
					buffer.append(command);
				} else {
					buffer.append(String.format(Locale.US,"L%.0f,%.0f ", lineSeg.getX(), lineSeg.getY()));
				}

			} else if (type == SegmentType.curveToCubic) {
				if (i == 0) {
					buffer.append("M0,0 ");
				}
				CubicSegment cubic = (CubicSegment)seg;
				if (command != null) {
					buffer.append(command);
				} else {
					buffer.append(String.format(Locale.US,"C%.0f,%.0f,%.0f,%.0f,%.0f,%.0f ", cubic.getCtrl1X(),
						cubic.getCtrl1Y(), cubic.getCtrl2X(), cubic.getCtrl2Y(), cubic.getEndX(), cubic.getEndY()));
				}

			} else if (type == SegmentType.curveToQuadratic) {
				if (i == 0) {
					buffer.append("M0,0 ");
				}
				QuadSegment quad = (QuadSegment)seg;
				if (command != null) {
					buffer.append(command);
				} else {
					buffer.append(String.format(Locale.US,"C%.0f,%.0f,%.0f,%.0f,%.0f,%.0f ", quad.getCtrlX(),
						quad.getCtrlY(), quad.getEndX(), quad.getEndY(), quad.getEndX(), quad.getEndY()));
				}

			} else if (type == SegmentType.arcTo) {
				if (i == 0) {
					buffer.append("M0,0 ");
				}
				ArcSegment arc = (ArcSegment)seg;
				if (command != null) {
					buffer.append(command);
				} else {
					buffer.append(String.format(Locale.US,"L%.0f,%.0f ", arc.getX(), arc.getY()));
				}

			} else if (type == SegmentType.close) {
				if (i == 0) {
					// No trailing space here, so a lone close segment yields "M0,0Z".
					buffer.append("M0,0");
				}
				if (command != null) {
					buffer.append(command);
				} else {
					buffer.append("Z");
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Stores the given list itself, not a copy, and does not rebuild; the drawn Path changes only
	 * after rebuildPath runs.
	 */
	public void setSegments(List<PathSegment> segment) {
		segments = segment;
	}

	/**
	 * Appends without rebuilding, so a Path that already exists shows the new segment only after
	 * rebuildPath.
	 */
	public void addSegment(PathSegment segment) {
		segments.add(segment);
	}

	/**
	 * Tests only against getBounds, not the path outline; a null point is never contained.
	 */
	@Override
	public boolean contains(PointF point) {
		if (point == null) {
			return false;
		} if (path == null) {
			return getBounds().contains(point.x, point.y);
		} else {
			return getBounds().contains(point.x, point.y);
		}
	}
	
	/**
	 * Builds the Path on first use, then paints fill before stroke so the outline lies on top; a
	 * null paint skips that pass.
	 */
	@Override
	public void drawShape(Canvas canvas) {
		if (isRenderable() == false) return;

		if (path == null) {
			rebuildPath();
		}
		
		if (path != null) {
			Paint paint = createFillPaint();
			canvas.save();
			if (paint != null) {
				canvas.drawPath(path, paint);
			}
			
			paint = createStrokePaint();
			if (paint != null) {
				canvas.drawPath(path, paint);
			}
			canvas.restore();
		}
	}
	
	/**
	 * Shapes with handles are drawn by SvgElement.draw. Otherwise the halo is painted first so the
	 * shape covers its centre: a stroke width of 4 gives a halo 14 wide at alpha 100 of 255.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (this.getHandles() != null
				&& this.getHandles().size() != 0) {
			super.draw(canvas);
		} else {
			// With no handles, a wide translucent blue halo is drawn under the shape. The path is
			// built here first if it does not exist yet.
			if (path == null) {
				rebuildPath();
			}
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.BLUE);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(this.getStrokeWidth() + 10);
			p.setAlpha(100);
			canvas.drawPath(path, p);
			this.drawShape(canvas);
		}
	}

	/**
	 * Scales about the origin after super.setScale: with scale 2 a point (10,5) becomes (20,10).
	 * Arc radii are left unscaled, and the Path is rebuilt afterwards.
	 */
	@Override
	public void setScale(float scale) {
		super.setScale(scale);
		for (PathSegment pathSegement : getSegments()) {
			switch (pathSegement.getType()) {
			case moveTo:
				MoveSegment moveTo = (MoveSegment)pathSegement;
				moveTo.setX(moveTo.getX() * scale);
				moveTo.setY(moveTo.getY() * scale);
				break;
			case lineTo:
				LineSegment lineTo = (LineSegment)pathSegement;
				lineTo.setX(lineTo.getX() * scale);
				lineTo.setY(lineTo.getY() * scale);
				break;
			case curveToCubic:
				CubicSegment cubic = (CubicSegment)pathSegement;
				cubic.setEndX(cubic.getEndX() * scale);
				cubic.setEndY(cubic.getEndY() * scale);
				cubic.setCtrl1X(cubic.getCtrl1X() * scale);
				cubic.setCtrl1Y(cubic.getCtrl1Y() * scale);
				cubic.setCtrl2X(cubic.getCtrl2X() * scale);
				cubic.setCtrl2Y(cubic.getCtrl2Y() * scale);
				break;
			case curveToQuadratic:
				QuadSegment quad = (QuadSegment)pathSegement;
				quad.setEndX(quad.getEndX() * scale);
				quad.setEndY(quad.getEndY() * scale);
				quad.setCtrlX(quad.getCtrlX() * scale);
				quad.setCtrlY(quad.getCtrlY() * scale);
				break;
			case arcTo:
				ArcSegment arc = (ArcSegment)pathSegement;
				arc.setX(arc.getX() * scale);
				arc.setY(arc.getY() * scale);
				break;
			}
		}
		this.rebuildPath();
	}

}
