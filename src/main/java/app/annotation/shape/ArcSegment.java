package app.annotation.shape;

import java.io.Serializable;

/**
 * Elliptical arc to (x, y). Only the end point is used for drawing and path data.
 */
public class ArcSegment implements PathSegment, Serializable {

	/**
	 * Never assigned here, so getCommand always returns null and toPathData formats the end point.
	 */
	private String command = null;
	private float x;
	private float y;
	private float radiusX;
	private float radiusY;
	private float xAxisRotation;
	private boolean largeArc;
	private boolean sweep;

	/**
	 * Flags and radii are kept only so copies carry them over.
	 */
	public ArcSegment(float x, float y, float radiusX, float radiusY, float xAxisRotation, boolean largeArc, boolean sweep) {
		this.x = x;
		this.y = y;
		this.radiusX = radiusX;
		this.radiusY = radiusY;
		this.xAxisRotation = xAxisRotation;
		this.largeArc = largeArc;
		this.sweep = sweep;
	}

	@Override
	public String getCommand() {
		return command;
	}

	/**
	 * Get the X coordinate.
	 * @return
	 */
	public float getX() {
		return x;
	}

	/**
	 * The setters exist so translate and setScale can move the end point in place.
	 */
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * Get the Y coordinate.
	 * @return
	 */
	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	/**
	 * Get the radius x
	 * @return
	 */
	public float getRadiusX() {
		return radiusX;
	}

	/**
	 * Get the radius y
	 * @return
	 */
	public float getRadiusY() {
		return radiusY;
	}

	public float getXAxisRotation() {
		return xAxisRotation;
	}

	public boolean isLargeArc() {
		return largeArc;
	}

	public boolean isSweep() {
		return sweep;
	}

	@Override
	public SegmentType getType() {
		return SegmentType.arcTo;
	}
}
