package app.annotation.shape;

import java.io.Serializable;

/**
 * Cubic Bezier ending at (endX, endY) with two control points.
 */
public class CubicSegment implements PathSegment, Serializable {

	/**
	 * No buildCommand exists here, so this stays null and toPathData formats the values instead.
	 */
	private String command = null;
	private float endX;
	private float endY;
	private float ctrl1X;
	private float ctrl1Y;
	private float ctrl2X;
	private float ctrl2Y;

	/**
	 * The argument order is end point first, then the controls, unlike Path.cubicTo, which takes
	 * the controls first.
	 */
	public CubicSegment(float endX, float endY, float ctrl1X, float ctrl1Y, float ctrl2X, float ctrl2Y) {
		this.endX = endX;
		this.endY = endY;
		this.ctrl1X = ctrl1X;
		this.ctrl1Y = ctrl1Y;
		this.ctrl2X = ctrl2X;
		this.ctrl2Y = ctrl2Y;
	}

	@Override
	public String getCommand() {
		return command;
	}

	/**
	 * Get the end x position.
	 * @return
	 */
	public float getEndX() {
		return endX;
	}

	public void setEndX(float endX) {
		this.endX = endX;
	}

	/**
	 * Get the end y position.
	 * @return
	 */
	public float getEndY() {
		return endY;
	}

	public void setEndY(float endY) {
		this.endY = endY;
	}

	/**
	 * Get the first control point x
	 * @return
	 */
	public float getCtrl1X() {
		return ctrl1X;
	}

	/**
	 * Setters mutate in place; a prebuilt command would not follow them, but this class never
	 * builds one.
	 */
	public void setCtrl1X(float ctrl1x) {
		ctrl1X = ctrl1x;
	}

	/**
	 * Get the first control point y
	 * @return
	 */
	public float getCtrl1Y() {
		return ctrl1Y;
	}

	public void setCtrl1Y(float ctrl1y) {
		ctrl1Y = ctrl1y;
	}

	/**
	 * Get the second control point x
	 * @return
	 */
	public float getCtrl2X() {
		return ctrl2X;
	}

	public void setCtrl2X(float ctrl2x) {
		ctrl2X = ctrl2x;
	}

	/**
	 * Get the second control point y
	 * @return
	 */
	public float getCtrl2Y() {
		return ctrl2Y;
	}

	public void setCtrl2Y(float ctrl2y) {
		ctrl2Y = ctrl2y;
	}

	@Override
	public SegmentType getType() {
		return SegmentType.curveToCubic;
	}
}
