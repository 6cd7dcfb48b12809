package app.svg.pathdata;

/**
 * Receives the commands of an SVG path data string in order, as PathDataParser reads them.
 */
public interface PathCommandHandler {

    void startPath() throws SvgParseException;

    void endPath() throws SvgParseException;

    void movetoRel(float x, float y) throws SvgParseException;

    void movetoAbs(float x, float y) throws SvgParseException;

    void closePath() throws SvgParseException;

    void linetoRel(float x, float y) throws SvgParseException;

    void linetoAbs(float x, float y) throws SvgParseException;

    void linetoHorizontalRel(float x) throws SvgParseException;

    void linetoHorizontalAbs(float x) throws SvgParseException;

    void linetoVerticalRel(float y) throws SvgParseException;

    void linetoVerticalAbs(float y) throws SvgParseException;

    void curvetoCubicRel(float x1, float y1, float x2, float y2, float x, float y) throws SvgParseException;

    void curvetoCubicAbs(float x1, float y1, float x2, float y2, float x, float y) throws SvgParseException;

    void curvetoCubicSmoothRel(float x2, float y2, float x, float y) throws SvgParseException;

    void curvetoCubicSmoothAbs(float x2, float y2, float x, float y) throws SvgParseException;

    void curvetoQuadraticRel(float x1, float y1, float x, float y) throws SvgParseException;

    void curvetoQuadraticAbs(float x1, float y1, float x, float y) throws SvgParseException;

    void curvetoQuadraticSmoothRel(float x, float y) throws SvgParseException;

    void curvetoQuadraticSmoothAbs(float x, float y) throws SvgParseException;

    void arcRel(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag,
            float x, float y) throws SvgParseException;

    void arcAbs(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag,
            float x, float y) throws SvgParseException;
}
