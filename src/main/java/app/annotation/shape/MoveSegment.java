/*
 * A move step that starts a path or subpath: one point, shifted in place by PathShape's translate
 * and setScale, with an optional cached command string.
 */
package app.annotation.shape;

import java.io.Serializable;

public class MoveSegment implements PathSegment, Serializable {

	private String command = null;
	private float x;
	private float y;

	public MoveSegment(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String getCommand() {
		return command;
	}

	/**
	 * Caches "M" plus both coordinates cast to int: (4.6,7.2) gives "M4,7 ", whereas toPathData
	 * rounds to "M5,7 " when no string is cached.
	 */
	public void buildCommand() {
		StringBuffer buffer = new StringBuffer(400);
		buffer.append("M").append((int)getX()).append(",").append((int)getY()).append(" ");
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
		return SegmentType.moveTo;
	}
}
