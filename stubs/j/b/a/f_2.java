// Stand-in for joda-time's DateTimeZone factory under the name the code uses.
package j.b.a;

import org.joda.time.DateTimeZone;

public class f_2 {
    public static DateTimeZone a(String id) {
        return DateTimeZone.forID(id);
    }
}
