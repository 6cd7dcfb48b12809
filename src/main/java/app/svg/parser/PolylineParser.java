/*
 * Fills a PolylineShape from a polyline element: after the shared attributes, the points attribute
 * is read by a PointListParser, and its handler appends each coordinate pair to the shape in the
 * order the parser reports them.
 */
package app.svg.parser;

import app.annotation.shape.PolylineShape;
import app.svg.pathdata.PointListHandler;
import app.svg.pathdata.PointListParser;
import app.svg.pathdata.SvgParseException;

import org.xmlpull.v1.XmlPullParser;

public class PolylineParser extends BaseParser {

    public static void parsePolyline(XmlPullParser parser, PolylineShape shape) {
        ElementParser.parseCommonAttributes(parser, shape);
        String path = getAttribute(parser, "points");
        PolylinePointHandler handler = new PolylinePointHandler(shape);
        PointListParser pathParser = new PointListParser();
        pathParser.setHandler(handler);
        pathParser.parse(path);
    }

    /**
     * Only point adds data; the start and end callbacks do nothing, so the shape is not reset
     * before points are added.
     */
    private static class PolylinePointHandler implements PointListHandler {

        private PolylineShape polylineShape;

        public PolylinePointHandler(PolylineShape shape) {
            this.polylineShape = shape;
        }

        @Override
        public void startPoints() throws SvgParseException {

        }

        @Override
        public void endPoints() throws SvgParseException {

        }

        @Override
        public void point(float x, float y) throws SvgParseException {
            // One call per coordinate pair, e.g. points 1,2 3,4 gives addPoint(1,2) then
            // addPoint(3,4).
            polylineShape.addPoint(x, y);
        }
    }
}
