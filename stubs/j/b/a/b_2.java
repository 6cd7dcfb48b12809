// Stand-in for joda-time's DateTime under the name the code uses.
package j.b.a;

import org.joda.time.DateTimeZone;
import org.joda.time.base.BaseDateTime;

public class b_2 extends BaseDateTime implements j.b.a.p.c_2 {
    public b_2(int year, int month, int day, int hour, int minute, DateTimeZone zone) {
        super(year, month, day, hour, minute, 0, 0, zone);
    }

    public b_2(long millis, DateTimeZone zone) {
        super(millis, zone);
    }
}
