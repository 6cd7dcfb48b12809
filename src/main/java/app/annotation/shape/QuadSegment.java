/*
 * A quadratic curve step: one control point and an end point, both shifted and scaled in place
 * through the setters, plus an optional cached command string that toPathData emits as is when
 * set.
 */
package app.annotation.shape;

import java.io.Serializable;

public class QuadSegment implements PathSegment, Serializable {

	private String command = null;
	private float endX;
	private float endY;
	private float controlX;
	private float controlY;

	public QuadSegment(float endX, float endY, float controlX, float controlY) {
		this.endX = endX;
		this.endY = endY;
		this.controlX = controlX;
		this.controlY = controlY;
	}

	@Override
	public String getCommand() {
		return command;
	}

	/**
	 * Writes the control point before the end point, as SVG's Q command expects, each cast to int:
	 * ctrl (3.9,-2.7), end (10,5) gives "Q3,-2,10,5 ". The setters leave this stored string
	 * unchanged.
	 */
	public void buildCommand() {
		StringBuffer buffer = new StringBuffer(400);
		buffer.append("Q").append((int)getCtrlX()).append(",").append((int)getCtrlY())
				.append(",").append((int)getEndX()).append(",").append((int)getEndY()).append(" ");
		this.command = buffer.toString();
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
	 * Get the control point x
	 * @return
	 */
	public float getCtrlX() {
		return controlX;
	}

	public void setCtrlX(float q2x) {
		controlX = q2x;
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
	 * Get the control point y
	 * @return
	 */
	public float getCtrlY() {
		return controlY;
	}

	public void setCtrlY(float q2y) {
		controlY = q2y;
	}

	@Override
	public SegmentType getType() {
		return SegmentType.curveToQuadratic;
	}
}
