/*
 * Static attribute readers shared by every element parser; each looks an attribute up by its name
 * with a null namespace and differs only in how an absent or numeric value is handled.
 */
package app.svg.parser;

import org.xmlpull.v1.XmlPullParser;

public class BaseParser {

    /**
     * No default: an absent attribute reaches Float.valueOf as null and throws
     * NullPointerException, and non-numeric text throws NumberFormatException.
     */
    protected static float getFloatAttribute(final XmlPullParser parser, final String name) {
        return Float.valueOf(getAttribute(parser, name));
    }

    /**
     * An absent attribute gives 0, but present non-numeric text still throws
     * NumberFormatException.
     */
    protected static float getFloatAttributeOrZero(final XmlPullParser parser, final String name) {
        String value = getAttribute(parser, name);
        if (value == null) {
            return 0;
        }
        return Float.valueOf(value);
    }

    protected static String getAttribute(final XmlPullParser parser, final String name) {
        return parser.getAttributeValue(null, name);
    }

}
