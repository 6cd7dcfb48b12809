// Stand-in for google-rfc-2445's joda-time DateTimeIteratorFactory under the name the code uses.
package c.e.d.a.a;

import com.google.ical.compat.jodatime.DateTimeIteratorFactory;

import java.text.ParseException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableDateTime;

public class c_2 {
    public static Iterable<DateTime> a(String rdata, ReadableDateTime start, DateTimeZone tzid, boolean strict)
            throws ParseException {
        return DateTimeIteratorFactory.createDateTimeIterable(rdata, start, tzid, strict);
    }
}
