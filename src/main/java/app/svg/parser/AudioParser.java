/*
 * Fills an AudioShape from an audio element: the shared attributes first, then a level that
 * defaults to 0, a source URL taken from xlink:href in preference to href, and the type attribute
 * as the MIME type.
 */
package app.svg.parser;

import app.annotation.shape.AudioShape;

import org.xmlpull.v1.XmlPullParser;

public class AudioParser extends BaseParser {


	public static void parseAudio(XmlPullParser parser, AudioShape shape) {
		ElementParser.parseCommonAttributes(parser, shape);
		shape.setAudioLevel(getFloatAttributeOrZero(parser, "audio-level"));
		// href is read only when xlink:href is absent, so an element with both keeps the
		// xlink:href value.
		if(getAttribute(parser, "xlink:href") != null){
		    shape.setSourceUrl(getAttribute(parser, "xlink:href"));
        }else if(getAttribute(parser,"href") != null) {
            shape.setSourceUrl(getAttribute(parser, "href"));
        }
        shape.setMimeType(getAttribute(parser, "type"));
	}
}
