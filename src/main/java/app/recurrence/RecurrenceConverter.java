/*
 * Converts between an iCal RRULE string and the PageState form described below, in both
 * directions. findVo parses the string with the google RRule class and fills in the frequency,
 * interval, items and end date. getVoId rebuilds an RRule from a PageState with toRule and writes
 * it out without the "RRULE:" prefix. Weekday items pass through AppUiUtils weekday names, so the
 * two directions only round-trip while those names match. The end date is shifted by the default
 * zone's raw offset one way and back the other.
 */
package app.recurrence;

import android.text.TextUtils;

import com.belrazo.binder.ui.app.VoConverter;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.vo.PageState;
import com.google.ical.values.DateTimeValue;
import com.google.ical.values.DateTimeValueImpl;
import com.google.ical.values.Frequency;
import com.google.ical.values.RRule;
import com.google.ical.values.Weekday;
import com.google.ical.values.WeekdayNum;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Stores a recurrence rule in a PageState: total is the frequency (0 none, 1 daily, 2 weekly, 3
 * monthly), pageSize holds rule.getInterval(), items hold weekday names or month-day numbers,
 * index 5 marks an end date kept in lastUpdated and index 4 marks none.
 */
public class RecurrenceConverter implements VoConverter {

    @Override
    public String getVoId(PageState pageState) {
        // A null state or frequency 0 means no recurrence, given as an empty string.
        if (pageState == null || pageState.getTotal() == 0)
            return "";
        return toRule(pageState).toIcal().replace("RRULE:", "");
    }

    @Override
    public PageState findVo(String uid) {
        PageState pageState = new PageState(0, 4);
        if (TextUtils.isEmpty(uid)) {
            pageState.setTotal(0);
        } else {
            try {
                // The RRule parser needs the prefix, which getVoId strips, so stored ids may
                // arrive without it.
                if (!uid.contains("RRULE:"))
                    uid = "RRULE:" + uid;
                RRule rule = new RRule(uid);
                // Items are cleared first, so daily rules and any frequency other than the three
                // handled carry none.
                pageState.setItems(null);

                Frequency freq = rule.getFreq();
                if (freq == Frequency.DAILY) {
                    pageState.setTotal(1);
                    pageState.setPageSize(rule.getInterval());
                } else if (freq == Frequency.WEEKLY) {
                    pageState.setTotal(2);
                    pageState.setItems(formatWeekdays(rule.getByDay()));
                    pageState.setPageSize(rule.getInterval());
                } else if (freq == Frequency.MONTHLY) {
                    // Monthly rules keep only their month days; the interval is not stored, and
                    // toRule sets none for them.
                    pageState.setTotal(3);
                    pageState.setItems(intsToStrings(rule.getByMonthDay()));
                }

                DateTimeValue dateTime = (DateTimeValue) rule.getUntil();
                if (dateTime != null) {
                    pageState.setIndex(5);
                    Calendar cal = new GregorianCalendar();
                    // The UNTIL fields are set into a calendar in the default zone, with months
                    // counting from 0. Adding the raw offset then shifts the instant: for a zone
                    // at +2 hours, the stored Date is two hours later than the local reading of
                    // the fields. Daylight saving is not part of the raw offset.
                    cal.set(dateTime.year(), dateTime.month() - 1, dateTime.day(), dateTime.hour(), dateTime.minute(), dateTime.second());
                    cal.set(Calendar.MILLISECOND, 0);
                    pageState.setLastUpdated(new Date(cal.getTimeInMillis() + TimeZone.getDefault().getRawOffset()));
                } else {
                    pageState.setIndex(4);
                }

            } catch (ParseException e) {
                // On a parse failure the trace is printed and the state is returned as far as it
                // had been filled.
                e.printStackTrace();
            }
        }
        return pageState;
    }

    private List<String> formatWeekdays(List<WeekdayNum> weekdays) {
        List<String> res = new ArrayList<>();
        if (weekdays == null)
            return res;
        // Only wday is read, so an ordinal such as the 2 in 2MO is lost when the rule is rebuilt.
        for (WeekdayNum weekday : weekdays) {
            if (weekday == null)
                continue;
            // Names 1 to 7 run from Sunday to Saturday, the same order toWeekday uses to map them
            // back.
            if (Weekday.SU == weekday.wday) {
                res.add(AppUiUtils.getWeekdayName(1));
            } else if (Weekday.MO == weekday.wday) {
                res.add(AppUiUtils.getWeekdayName(2));
            } else if (Weekday.TU == weekday.wday) {
                res.add(AppUiUtils.getWeekdayName(3));
            } else if (Weekday.WE == weekday.wday) {
                res.add(AppUiUtils.getWeekdayName(4));
            } else if (Weekday.TH == weekday.wday) {
                res.add(AppUiUtils.getWeekdayName(5));
            } else if (Weekday.FR == weekday.wday) {
                res.add(AppUiUtils.getWeekdayName(6));
            } else if (Weekday.SA == weekday.wday) {
                res.add(AppUiUtils.getWeekdayName(7));
            } else {
                res.add(AppUiUtils.getWeekdayName(1));
            }
        }
        return res;
    }

    private List<String> intsToStrings(int[] ints) {
        List<String> res = new ArrayList<>();
        if (ints == null)
            return res;
        for (int i = 0; i < ints.length; i++) {
            res.add(String.valueOf(ints[i]));
        }
        return res;
    }

    /**
     * Each entry is rebuilt as WeekdayNum(0, day), whatever value the parsed rule held in place of
     * 0.
     */
    private List<WeekdayNum> parseWeekdays(List<String> weekdays) {
        List<WeekdayNum> res = new ArrayList<>();
        for (String weekday : weekdays) {
            res.add(new WeekdayNum(0, toWeekday(weekday)));
        }
        return res;
    }

    /**
     * A name that matches no weekday, such as one from another locale, maps to Weekday.SU.
     */
    private Weekday toWeekday(String weekdayName) {
        if (AppUiUtils.getWeekdayName(1).equals(weekdayName)) {
            return Weekday.SU;
        } else if (AppUiUtils.getWeekdayName(2).equals(weekdayName)) {
            return Weekday.MO;
        } else if (AppUiUtils.getWeekdayName(3).equals(weekdayName)) {
            return Weekday.TU;
        } else if (AppUiUtils.getWeekdayName(4).equals(weekdayName)) {
            return Weekday.WE;
        } else if (AppUiUtils.getWeekdayName(5).equals(weekdayName)) {
            return Weekday.TH;
        } else if (AppUiUtils.getWeekdayName(6).equals(weekdayName)) {
            return Weekday.FR;
        } else if (AppUiUtils.getWeekdayName(7).equals(weekdayName)) {
            return Weekday.SA;
        } else {
            return Weekday.SU;
        }
    }

    private int[] stringsToInts(List<String> ints) {
        int[] res = new int[ints.size()];
        int i = 0;
        for (String s : ints) {
            // A non-numeric item makes Integer.parseInt throw NumberFormatException, which neither
            // toRule nor getVoId catches.
            res[i] = Integer.parseInt(s);
            i++;
        }
        return res;
    }

    private RRule toRule(PageState pageState) {
        RRule rule = new RRule();
        // Weekday.SU is applied to every rule, whatever the frequency.
        rule.setWkSt(Weekday.SU);

        // A frequency outside 1 to 3 leaves the rule's frequency unset.
        if (pageState.getTotal() == 1) {
            // DAILY
            rule.setFreq(Frequency.DAILY);
            rule.setInterval(pageState.getPageSize());

        } else if (pageState.getTotal() == 2) {
            // WEEKLY
            rule.setFreq(Frequency.WEEKLY);
            rule.setInterval(pageState.getPageSize());
            rule.setByDay(parseWeekdays(pageState.getItems()));

        } else if (pageState.getTotal() == 3) {
            // MONTHLY
            rule.setFreq(Frequency.MONTHLY);
            rule.setByMonthDay(stringsToInts(pageState.getItems()));

        }

        if (pageState.getIndex() == 5) {
            // until
            Calendar cal = new GregorianCalendar();
            // Subtracts the raw offset that findVo added, so a state read by findVo gives back the
            // same UNTIL fields.
            cal.setTimeInMillis(pageState.getLastUpdated().getTime() - TimeZone.getDefault().getRawOffset());
            rule.setUntil(new DateTimeValueImpl(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal
                    .get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
        } else {
            rule.setUntil(null);
        }

        return rule;
    }

}
