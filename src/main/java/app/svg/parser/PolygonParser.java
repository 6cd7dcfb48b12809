/*
 * Fills a PolygonShape from a polygon element: after the shared attributes, the points attribute
 * goes to a PointListParser, which calls PolygonPointHandler once for each coordinate pair it
 * reads. The handler appends each pair to the shape, so points keep their document order.
 */
package app.svg.parser;

import app.annotation.shape.PolygonShape;
import app.svg.pathdata.PointListHandler;
import app.svg.pathdata.PointListParser;
import app.svg.pathdata.SvgParseException;

import org.xmlpull.v1.XmlPullParser;

public class PolygonParser extends BaseParser {

    public static void parsePolygon(XmlPullParser parser, PolygonShape shape) {
        ElementParser.parseCommonAttributes(parser, shape);
        String path = getAttribute(parser, "points");
        PolygonPointHandler handler = new PolygonPointHandler(shape);
        PointListParser pathParser = new PointListParser();
        pathParser.setHandler(handler);
        pathParser.parse(path);
    }

    /**
     * startPoints and endPoints do nothing; only point changes the shape, and it adds to the
     * shape's points without clearing any already there.
     */
    private static class PolygonPointHandler implements PointListHandler {

        private PolygonShape polygonShape;

        public PolygonPointHandler(PolygonShape shape) {
            this.polygonShape = shape;
        }

        @Override
        public void startPoints() throws SvgParseException {

        }

        @Override
        public void endPoints() throws SvgParseException {

        }

        @Override
        public void point(float x, float y) throws SvgParseException {
            // Each call adds one vertex, e.g. points 0,0 10,0 10,10 gives three calls in that
            // order.
            polygonShape.addPoint(x, y);
        }
    }
}
