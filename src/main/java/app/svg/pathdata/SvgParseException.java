package app.svg.pathdata;

/**
 * Thrown when path data or a point list is malformed.
 */
public class SvgParseException extends RuntimeException {

    public SvgParseException(String message) {
        super(message);
    }
}
