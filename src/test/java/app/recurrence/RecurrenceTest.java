package app.recurrence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.vo.PageState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecurrenceTest {

    private static final long DAY = 24L * 3600 * 1000;
    // 2024-03-04 09:30 UTC, a Monday
    private static final long START = 1709544600000L;

    @Test
    public void dailyRuleExpandsIntoOccurrencesInsideTheRange() {
        RecurrenceCalculator calculator = new RecurrenceCalculator();

        long[] all = calculator.getRecurrenceEvents("UTC", "FREQ=DAILY;COUNT=5", "", START,
                START, START + 10 * DAY, true);
        assertArrayEquals(new long[]{START, START + DAY, START + 2 * DAY, START + 3 * DAY, START + 4 * DAY}, all);

        // the range cuts the series, an excluded date drops one day, and the start can be left out
        long[] some = calculator.getRecurrenceEvents("UTC", "RRULE:FREQ=DAILY;COUNT=5", "20240306", START,
                START, START + 3 * DAY, false);
        assertArrayEquals(new long[]{START + DAY, START + 3 * DAY}, some);

        assertEquals(0, calculator.getRecurrenceEvents("UTC", "FREQ=NOPE", "", START, START,
                START + DAY, true).length);
    }

    @Test
    public void repeatSettingRoundTripsThroughTheRule() {
        RecurrenceConverter converter = new RecurrenceConverter();

        PageState weekly = new PageState(2, 4);
        weekly.setPageSize(2);
        weekly.setItems(Arrays.asList(AppUiUtils.getWeekdayName(2), AppUiUtils.getWeekdayName(4)));
        String rule = converter.getVoId(weekly);
        assertFalse(rule.startsWith("RRULE:"));
        assertTrue(rule, rule.contains("FREQ=WEEKLY"));

        PageState back = converter.findVo(rule);
        assertEquals(2, back.getTotal());
        assertEquals(2, back.getPageSize());
        assertEquals(weekly.getItems(), back.getItems());
        assertEquals(4, back.getIndex());

        PageState monthly = new PageState(3, 5);
        monthly.setItems(Arrays.asList("1", "15"));
        Date until = new Date(START + 30 * DAY);
        monthly.setLastUpdated(until);
        PageState monthlyBack = converter.findVo(converter.getVoId(monthly));
        assertEquals(3, monthlyBack.getTotal());
        assertEquals(Arrays.asList("1", "15"), monthlyBack.getItems());
        assertEquals(5, monthlyBack.getIndex());
        // the end date comes back to the second, day of the month included
        assertEquals(until.getTime() / 1000, monthlyBack.getLastUpdated().getTime() / 1000);

        assertEquals("", converter.getVoId(new PageState(0, 4)));
        assertEquals(0, converter.findVo("").getTotal());
    }
}
