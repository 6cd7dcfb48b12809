/*
 * Fills a RectShape2 from a rect element's position, size and corner radii, each of which reads as
 * 0 when missing, then fills in a corner radius given on only one axis.
 */
package app.svg.parser;

import app.annotation.shape.RectShape2;

import org.xmlpull.v1.XmlPullParser;

public class RectParser extends BaseParser {

    public static void parseRect(XmlPullParser parser, RectShape2 shape) {
        ElementParser.parseCommonAttributes(parser, shape);
        // x, y
        shape.setLeft(getFloatAttributeOrZero(parser, "x"));
        shape.setTop(getFloatAttributeOrZero(parser, "y"));
        // width, height
        shape.setWidth(getFloatAttributeOrZero(parser, "width"));
        shape.setHeight(getFloatAttributeOrZero(parser, "height"));
        // rx, ry
        shape.setRoundX(getFloatAttributeOrZero(parser, "rx"));
        shape.setRoundY(getFloatAttributeOrZero(parser, "ry"));
        // A radius given on one axis only is used for both, e.g. ry=4 with rx missing gives rx=4;
        // when both are 0 the corners stay square.
        if (shape.getRoundX() == 0 && shape.getRoundY() > 0) {
            shape.setRoundX(shape.getRoundY());
        }
        // This check runs after the first one, which may already have filled rx; with rx=3 and no
        // ry, ry becomes 3.
        if (shape.getRoundY() == 0 && shape.getRoundX() > 0) {
            shape.setRoundY(shape.getRoundX());
        }
    }

}
