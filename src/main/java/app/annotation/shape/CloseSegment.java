package app.annotation.shape;

/**
 * Has no coordinates, so translate and setScale leave it unchanged.
 */
public class CloseSegment implements PathSegment {

	@Override
	public SegmentType getType() {
		return SegmentType.close;
	}

    @Override
    public String getCommand() {
        // Always "Z", so toPathData never takes its own fallback for this type.
        return "Z";
    }
}
