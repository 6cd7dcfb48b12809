/*
 * Fills an EllipseShape from an ellipse element's shared attributes, then its centre cx, cy and
 * radii rx, ry, each of which reads as 0 when missing.
 */
package app.svg.parser;

import app.annotation.shape.EllipseShape;

import org.xmlpull.v1.XmlPullParser;

public class EllipseParser extends BaseParser {

    public static void parseEllipse(XmlPullParser parser, EllipseShape shape) {
        ElementParser.parseCommonAttributes(parser, shape);
        shape.setCenterX(getFloatAttributeOrZero(parser, "cx"));
        shape.setCenterY(getFloatAttributeOrZero(parser, "cy"));
        shape.setRadiusX(getFloatAttributeOrZero(parser, "rx"));
        shape.setRadiusY(getFloatAttributeOrZero(parser, "ry"));
    }
}
