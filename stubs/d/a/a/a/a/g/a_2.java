// Stand-in for commons-lang3's time formatting (DateFormatUtils, DurationFormatUtils) under the name the code uses.
package d.a.a.a.a.g;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;

public class a_2 {
    public static String a(Date date, String pattern) {
        return DateFormatUtils.format(date, pattern);
    }

    public static String b(long durationMillis, String format) {
        return DurationFormatUtils.formatDuration(durationMillis, format);
    }
}
