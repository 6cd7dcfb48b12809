package app.recurrence;

import android.text.TextUtils;

import c.e.d.d.b_2;
import c.e.d.d.c_2;
import c.e.d.d.d_2;
import c.e.d.d.f_2;
import c.e.d.d.l;
import c.e.d.d.p;
import c.e.d.d.q;

import com.belrazo.binder.ui.app.VoConverter;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.vo.PageState;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Stores a recurrence rule in a PageState: total is the frequency (0 none, 1 daily, 2 weekly, 3
 * monthly), pageSize holds rule.o(), items hold weekday names or month-day numbers, index 5 marks
 * an end date kept in lastUpdated and index 4 marks none.
 */
public class RecurrenceConverter implements VoConverter {

    @Override
    public String getVoId(PageState pageState) {
        if (pageState == null || pageState.getTotal() == 0)
            return "";
        // The id is the rule text without its "RRULE:" prefix; findVo adds it back.
        return toRule(pageState).b().replace("RRULE:", "");
    }

    @Override
    public PageState findVo(String uid) {
        // Starts as total 0, index 4; on a ParseException the state is returned as filled so far.
        PageState pageState = new PageState(0, 4);
        if (TextUtils.isEmpty(uid)) {
            pageState.setTotal(0);
        } else {
            try {
                if (!uid.contains("RRULE:"))
                    uid = "RRULE:" + uid;
                l rule = new l(uid);
                // Cleared first so a daily rule or an unknown frequency carries no items.
                pageState.setItems((List) null);

                f_2 freq = rule.n();
                if (freq == f_2.DAILY) {
                    pageState.setTotal(1);
                    pageState.setPageSize(rule.o());
                } else if (freq == f_2.WEEKLY) {
                    pageState.setTotal(2);
                    pageState.setItems(formatWeekdays(rule.d()));
                    pageState.setPageSize(rule.o());
                } else if (freq == f_2.MONTHLY) {
                    pageState.setTotal(3);
                    pageState.setItems(intsToStrings(rule.h()));
                }

                b_2 dateTime = (b_2) rule.p();
                if (dateTime != null) {
                    pageState.setIndex(5);
                    Calendar cal = new GregorianCalendar();
                    cal.set(dateTime.U(), dateTime.F() - 1, dateTime.day(), dateTime.j(), dateTime.h(), dateTime.i());
                    cal.set(Calendar.MILLISECOND, 0);
                    // The raw offset is added here and subtracted in toRule, e.g. at UTC+8 the
                    // stored Date is 8 hours later; daylight saving is not included.
                    pageState.setLastUpdated(new Date(cal.getTimeInMillis() + TimeZone.getDefault().getRawOffset()));
                } else {
                    pageState.setIndex(4);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return pageState;
    }

    /**
     * Order follows the rule; an unrecognised day becomes weekday name 1, the same fallback
     * toWeekday uses.
     */
    private List<String> formatWeekdays(List<q> weekdays) {
        List<String> res = new ArrayList<>();
        if (weekdays == null)
            return res;
        for (q weekday : weekdays) {
            if (weekday == null)
                continue;
            if (p.SU == weekday.b) {
                res.add(AppUiUtils.getWeekdayName(1));
            } else if (p.MO == weekday.b) {
                res.add(AppUiUtils.getWeekdayName(2));
            } else if (p.TU == weekday.b) {
                res.add(AppUiUtils.getWeekdayName(3));
            } else if (p.WE == weekday.b) {
                res.add(AppUiUtils.getWeekdayName(4));
            } else if (p.TH == weekday.b) {
                res.add(AppUiUtils.getWeekdayName(5));
            } else if (p.FR == weekday.b) {
                res.add(AppUiUtils.getWeekdayName(6));
            } else if (p.SA == weekday.b) {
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
     * Each entry is rebuilt as q(0, day), whatever value the parsed rule held in place of 0.
     */
    private List<q> parseWeekdays(List<String> weekdays) {
        List<q> res = new ArrayList<>();
        for (String weekday : weekdays) {
            res.add(new q(0, toWeekday(weekday)));
        }
        return res;
    }

    /**
     * A name that matches no weekday, such as one from another locale, maps to p.SU.
     */
    private p toWeekday(String weekdayName) {
        if (AppUiUtils.getWeekdayName(1).equals(weekdayName)) {
            return p.SU;
        } else if (AppUiUtils.getWeekdayName(2).equals(weekdayName)) {
            return p.MO;
        } else if (AppUiUtils.getWeekdayName(3).equals(weekdayName)) {
            return p.TU;
        } else if (AppUiUtils.getWeekdayName(4).equals(weekdayName)) {
            return p.WE;
        } else if (AppUiUtils.getWeekdayName(5).equals(weekdayName)) {
            return p.TH;
        } else if (AppUiUtils.getWeekdayName(6).equals(weekdayName)) {
            return p.FR;
        } else if (AppUiUtils.getWeekdayName(7).equals(weekdayName)) {
            return p.SA;
        } else {
            return p.SU;
        }
    }

    /**
     * A non-numeric entry throws NumberFormatException to the caller.
     */
    private int[] stringsToInts(List<String> ints) {
        int[] res = new int[ints.size()];
        int i = 0;
        for (String s : ints) {
            res[i] = Integer.parseInt(s);
            i++;
        }
        return res;
    }

    private l toRule(PageState pageState) {
        l rule = new l();
        // p.SU is applied to every rule, whatever the frequency.
        rule.a(p.SU);

        if (pageState.getTotal() == 1) {
            // DAILY
            rule.a(f_2.DAILY);
            rule.b(pageState.getPageSize());

        } else if (pageState.getTotal() == 2) {
            // WEEKLY
            rule.a(f_2.WEEKLY);
            rule.b(pageState.getPageSize());
            rule.a(parseWeekdays(pageState.getItems()));

        } else if (pageState.getTotal() == 3) {
            // MONTHLY
            rule.a(f_2.MONTHLY);
            // Monthly rules take only the day numbers; pageSize is not written for them.
            rule.d(stringsToInts(pageState.getItems()));

        }

        if (pageState.getIndex() == 5) {
            // until
            Calendar cal = new GregorianCalendar();
            // Reverses the offset added in findVo, so a round trip keeps the same wall-clock end
            // time.
            cal.setTimeInMillis(pageState.getLastUpdated().getTime() - TimeZone.getDefault().getRawOffset());
            rule.a(new c_2(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal
                    .get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
        } else {
            // Any end date is explicitly cleared when index is not 5.
            rule.a((d_2) null);
        }

        return rule;
    }

}
