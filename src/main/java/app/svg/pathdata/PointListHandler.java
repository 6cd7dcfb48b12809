package app.svg.pathdata;

/**
 * Receives the coordinate pairs of an SVG points attribute in order.
 */
public interface PointListHandler {

    void startPoints() throws SvgParseException;

    void point(float x, float y) throws SvgParseException;

    void endPoints() throws SvgParseException;
}
