/*
 * Expands a recurrence rule into event start times, in milliseconds, that fall inside a window.
 * The rule text gets an "RRULE:" prefix if it lacks one. The start is rebuilt as a Joda DateTime
 * in the zone whose ID is passed as title. The iCal iterator then walks occurrences in order until
 * one passes the window end. Occurrences whose date appears in endDate are skipped, and the start
 * itself can be removed. Any exception yields an empty array.
 */
package app.recurrence;

import android.util.Log;

import com.belrazo.isdk.core.RecurrenceEventSource;
import com.google.ical.compat.jodatime.DateTimeIteratorFactory;
import com.google.ical.values.DateTimeValueImpl;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableDateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class RecurrenceCalculator implements RecurrenceEventSource {

    @Override
    public long[] getRecurrenceEvents(String title, String strRecur, String endDate, long dtStart, long rfrom, long rto, boolean includedtStart) {

        if (!strRecur.contains("RRULE:")) {
            strRecur = "RRULE:" + strRecur;
        }

        List<Long> recurrenceEvents = new ArrayList<Long>();

        try {
            Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone(title));
            Date startDate = new Date(dtStart);
            startCalendar.setTime(startDate);

            // Calendar months count from 0 and Joda's from 1, hence the + 1. Seconds and
            // milliseconds of dtStart are dropped, so the series starts on the minute.
            ReadableDateTime dateTime = new DateTime(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH) + 1,
                    startCalendar.get(Calendar.DATE), startCalendar.get(Calendar.HOUR_OF_DAY),
                    startCalendar.get(Calendar.MINUTE), DateTimeZone.forID(title));

            Iterator it = DateTimeIteratorFactory.createDateTimeIterable(strRecur, dateTime, DateTimeZone.forID(title), true).iterator();

            while (it.hasNext()) {
                long time = ((DateTime) it.next()).getMillis();
                // Both window ends are inclusive; the break below relies on the iterator giving
                // occurrences in ascending order.
                if (time >= rfrom && time <= rto) {
                    Calendar newCalndr = new GregorianCalendar(TimeZone.getTimeZone(title));
                    newCalndr.setTimeInMillis(time);
                    DateTimeValueImpl date = new DateTimeValueImpl(newCalndr.get(Calendar.YEAR), newCalndr.get(Calendar.MONTH) + 1, newCalndr.get(Calendar.DATE),
                            newCalndr.get(Calendar.HOUR_OF_DAY), newCalndr.get(Calendar.MINUTE),
                            newCalndr.get(Calendar.SECOND));

                    // The text before "T" in the value's string form is its date part; the
                    // occurrence is dropped when endDate contains that text anywhere.
                    if (!endDate.contains(date.toString().substring(0, date.toString().indexOf("T")))) {
                        recurrenceEvents.add(time);
                    }
                } else if (time > rto) {
                    break;
                }
            }

            // remove(Object) with a Long removes the first entry equal to the start millis, not an
            // index; nothing is removed if the start lay outside the window or was skipped above.
            if (!includedtStart)
                recurrenceEvents.remove(Long.valueOf(dateTime.getMillis()));

            long[] retVal = new long[recurrenceEvents.size()];

            for (int i = 0; i < recurrenceEvents.size(); i++) {
                retVal[i] = recurrenceEvents.get(i).longValue();
            }

            return retVal;
        } catch (Exception e) {
            Log.w("IcalParserImpl", "parse()", e);
            return new long[0];
        }
    }

}
