// Stand-in for slf4j's LoggerFactory under the name the code uses: a(type) = getLogger(type).
package c.g.c;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class d_2 {
    public static Logger a(Class<?> type) {
        return LoggerFactory.getLogger(type);
    }
}
