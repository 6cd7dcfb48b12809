// Stand-in for commons-lang3's DateUtils under the name the code uses; each member hands on to it.
package d.a.a.a.a.g;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class b_2 {
    public static Date a(Date date, int field) {
        return DateUtils.truncate(date, field);
    }

    public static boolean a(Date date1, Date date2) {
        return DateUtils.isSameInstant(date1, date2);
    }
}
