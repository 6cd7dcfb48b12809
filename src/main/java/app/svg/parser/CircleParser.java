/*
 * Fills a CircleElement from a circle element's shared attributes, then cx, cy and r, each of
 * which reads as 0 when missing.
 */
package app.svg.parser;

import app.annotation.shape.CircleElement;

import org.xmlpull.v1.XmlPullParser;

public class CircleParser extends BaseParser {

    public static void parseCircle(XmlPullParser parser, CircleElement shape) {
        ElementParser.parseCommonAttributes(parser, shape);
        shape.setCenterX(getFloatAttributeOrZero(parser, "cx"));
        shape.setCenterY(getFloatAttributeOrZero(parser, "cy"));
        shape.setRadius(getFloatAttributeOrZero(parser, "r"));
    }


}
