// Stand-in for google-rfc-2445's joda-time DateTimeIteratorFactory under the name the code uses.
package c.e.d.a.a;

import com.google.ical.compat.jodatime.DateTimeIteratorFactory;

import java.text.ParseException;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableDateTime;

public class c_2 {
    public static Iterable<j.b.a.b_2> a(String rdata, ReadableDateTime start, DateTimeZone tzid, boolean strict)
            throws ParseException {
        final Iterable<DateTime> dates = DateTimeIteratorFactory.createDateTimeIterable(rdata, start, tzid, strict);
        return () -> {
            final Iterator<DateTime> it = dates.iterator();
            return new Iterator<j.b.a.b_2>() {
                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public j.b.a.b_2 next() {
                    DateTime next = it.next();
                    return new j.b.a.b_2(next.getMillis(), next.getZone());
                }
            };
        };
    }
}
