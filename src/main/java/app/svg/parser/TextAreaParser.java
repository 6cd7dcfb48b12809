/*
 * Fills a TextShape from a textArea element: its box from x, y, width and height, font and
 * alignment values and fill and stroke colours from the style map, and then the element's text
 * content, which is read last.
 */
package app.svg.parser;

import app.annotation.shape.SvgElement;
import app.annotation.shape.TextShape;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextAreaParser extends BaseParser {

	public static void parseTextArea(XmlPullParser parser, TextShape shape) {
		ElementParser.parseCommonAttributes(parser, shape);
		shape.setX(getFloatAttributeOrZero(parser, "x"));
		shape.setY(getFloatAttributeOrZero(parser, "y"));
		shape.setWidth(getFloatAttributeOrZero(parser,"width"));;
        shape.setHeight(getFloatAttributeOrZero(parser,"height"));
        SvgElement.StyleMap map = shape.getStyleMap();
        shape.setFontFamily(map.getRaw("font-family"));
        shape.setFontWeight(map.getRaw("font-weight"));
        shape.setTextAlign(map.getRaw("text-align"));
        shape.setVerticalAlign(map.getRaw("vertical-align"));
        shape.setFontStyle(map.getRaw("font-style"));
        // Without a font-size in the style, the font size is left unset.
        if(map.getRaw("font-size")!= null){
            String fontSize = map.getRaw("font-size");
            // Only a px suffix is removed; 14px gives 14, while 14.5 or 1em fail to parse and fall
            // back to 12.
            if(fontSize.endsWith("px")){
                fontSize = fontSize.substring(0,fontSize.length() - 2);
            }
            try{
                shape.setFontSize(Integer.parseInt(fontSize));
            }catch(NumberFormatException nfe){
                shape.setFontSize(12);
            }
        }

        shape.setFillColor(map.getColor("fill"));
        shape.setStrokeColor(map.getColor("stroke"));
        String text = null;
        try {
            // nextText consumes the text and leaves the parser on the end tag, so attributes must
            // all be read before it; on an error the text stays null.
            text = parser.nextText();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        shape.setText(text);
	}
}
