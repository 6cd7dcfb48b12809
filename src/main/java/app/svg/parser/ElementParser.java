/*
 * Applies the attributes every shape shares: the name from id, the style string, and then, from
 * the style map built by setStyle, the stroke opacity, width and cap. Every other attribute is
 * copied into a map on the shape. Failures in the style part are logged and do not stop the
 * attribute copy.
 */
package app.svg.parser;

import android.graphics.Paint;

import app.annotation.shape.SvgElement;

import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ElementParser extends BaseParser {
    private static final String TAG = "c";

    /**
     * Reads id and style first because the style map used below comes from setStyle.
     */
    public static void parseCommonAttributes(XmlPullParser parser, SvgElement shape) {
        String id = getAttribute(parser, "id");
        String styleStr = getAttribute(parser, "style");
        shape.setName(id);
        shape.setStyle(styleStr);

        SvgElement.StyleMap style = shape.getStyleMap();
        try {
            if (style != null) {
                String opacityStr = style.getRaw("stroke-opacity");
                // A literal ${stroke-opacity} leaves opacity unset; otherwise a 0 to 1 fraction is
                // scaled to 0 to 255 and truncated, e.g. 0.5 gives 127.
                if (opacityStr != null && !opacityStr.equals("${stroke-opacity}")) {
                    shape.setOpacity((int) (Float.parseFloat(opacityStr) * 255));
                }
                String stroke = style.getRaw("stroke-width");
                if (stroke != null) {
                    // px is stripped and the value truncated, so 2.7px gives a stroke width of 2;
                    // with no stroke-width the width is set to 0.
                    shape.setStrokeWidth((int) (Float.parseFloat(stroke.toLowerCase()
                            .replaceAll("px", ""))));
                } else {
                    shape.setStrokeWidth(0);
                }

                // This runs after the width step so that stroke none forces the width to 0 even
                // when a width was given.
                stroke = style.getRaw("stroke");
                if (stroke != null && stroke.toLowerCase().equals("none")) {
                    shape.setStrokeWidth(0);
                }
                stroke = style.getRaw("stroke-linecap");
                if (stroke != null) {
                    // Values other than round or butt leave the cap unchanged.
                    if (stroke.equalsIgnoreCase("round")) {
                        shape.setStrokeCap(android.graphics.Paint.Cap.ROUND);
                    } else if (stroke.equalsIgnoreCase("butt")) {
                        shape.setStrokeCap(android.graphics.Paint.Cap.BUTT);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here, such as a non-numeric width, skips the style steps that remain,
            // but the attribute copy below still runs.
            Log.e(TAG, "Error when parse svg", e);
        }
        try {
            int count = parser.getAttributeCount();
            Map<String, String> attrMap = new HashMap<String, String>();
            for (int i = 0; i < count; i++) {
                String key = parser.getAttributeName(i);
                // id and style are left out because they are already stored through setName and
                // setStyle.
                if (key == null || key.equalsIgnoreCase("id") || key.equalsIgnoreCase("style")) {
                    continue;
                }
                String value = parser.getAttributeValue(i);
                attrMap.put(key, value);
            }
            // The map is only set when the loop finishes; an exception while reading attributes
            // leaves the shape's previous attribute map in place.
            shape.setAttributes(attrMap);
        } catch (Exception e) {
            // ignore
        }


    }
}
