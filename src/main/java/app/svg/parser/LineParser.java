/*
 * Fills a LineElement from a line element's shared attributes and its two end points, x1, y1 and
 * x2, y2, each of which reads as 0 when missing.
 */
package app.svg.parser;

import app.annotation.shape.LineElement;

import org.xmlpull.v1.XmlPullParser;

public class LineParser extends BaseParser {


	public static void parseLine(XmlPullParser parser, LineElement shape) {
		ElementParser.parseCommonAttributes(parser, shape);
        shape.setX1(getFloatAttributeOrZero(parser,"x1"));
        shape.setY1(getFloatAttributeOrZero(parser, "y1"));
        shape.setX2(getFloatAttributeOrZero(parser,"x2"));
        shape.setY2(getFloatAttributeOrZero(parser, "y2"));
	}

}
