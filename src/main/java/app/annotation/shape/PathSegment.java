package app.annotation.shape;

/**
 * The path segment is one part of shape.
 */
public interface PathSegment {

	enum SegmentType {
		moveTo,
		lineTo,
		curveToCubic,
		curveToQuadratic,
		arcTo,

		close
	};

	/**
	 * Returns a prebuilt path-data fragment, or null so toPathData formats the segment itself.
	 */
	String getCommand();

	/**
	 * Get the segment type.
	 * @return
	 */
	SegmentType getType();
}
