// Stand-in for google-rfc-2445's RRule under the name the code uses; each member hands on to it.
package c.e.d.d;

import com.google.ical.values.DateTimeValue;
import com.google.ical.values.DateValue;
import com.google.ical.values.DateValueImpl;
import com.google.ical.values.Frequency;
import com.google.ical.values.RRule;
import com.google.ical.values.Weekday;
import com.google.ical.values.WeekdayNum;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class l extends RRule {
    public l() {
        super();
    }

    public l(String icalString) throws ParseException {
        super(icalString);
    }

    /** The rule as RRULE text. */
    public String b() {
        return toIcal();
    }

    public f_2 n() {
        Frequency freq = getFreq();
        return freq == null ? null : f_2.valueOf(freq.name());
    }

    public int o() {
        return getInterval();
    }

    public List<q> d() {
        List<q> days = new ArrayList<>();
        for (WeekdayNum day : getByDay()) {
            days.add(new q(day.num, p.valueOf(day.wday.name())));
        }
        return days;
    }

    public int[] h() {
        return getByMonthDay();
    }

    public d_2 p() {
        DateValue until = getUntil();
        if (until == null) {
            return null;
        }
        if (until instanceof DateTimeValue) {
            DateTimeValue t = (DateTimeValue) until;
            return new c_2(t.year(), t.month(), t.day(), t.hour(), t.minute(), t.second());
        }
        return new Day(until.year(), until.month(), until.day());
    }

    public void a(p weekStart) {
        setWkSt(Weekday.valueOf(weekStart.name()));
    }

    public void a(f_2 freq) {
        setFreq(Frequency.valueOf(freq.name()));
    }

    public void b(int interval) {
        setInterval(interval);
    }

    public void a(List<q> days) {
        List<WeekdayNum> byDay = new ArrayList<>();
        for (q day : days) {
            byDay.add(new WeekdayNum(day.a, Weekday.valueOf(day.b.name())));
        }
        setByDay(byDay);
    }

    public void d(int[] monthDays) {
        setByMonthDay(monthDays);
    }

    public void a(d_2 until) {
        setUntil(until);
    }

    private static class Day extends DateValueImpl implements d_2 {
        Day(int year, int month, int day) {
            super(year, month, day);
        }
    }
}
