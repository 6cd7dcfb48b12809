/*
 * A straight-line step of a path: an end point, moved in place by PathShape's translate and
 * setScale, and an optional cached command string.
 */
package app.annotation.shape;

import java.io.Serializable;

public class LineSegment implements PathSegment, Serializable {

	private String command = null;
	private float x;
	private float y;

	public LineSegment(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String getCommand() {
		return command;
	}

	/**
	 * Caches "L" plus both coordinates cast to int, which truncates toward zero: (12.9,-3.7) gives
	 * "L12,-3 ". The setters do not update this string.
	 */
	public void buildCommand() {
		StringBuffer buffer = new StringBuffer(400);
		buffer.append("L").append((int)getX()).append(",").append((int)getY()).append(" ");
		this.command = buffer.toString();
	}

	/**
	 * Get the x position.
	 * @return
	 */
	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	/**
	 * Get the y position.
	 * @return
	 */
	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	@Override
	public SegmentType getType() {
		return SegmentType.lineTo;
	}
}
