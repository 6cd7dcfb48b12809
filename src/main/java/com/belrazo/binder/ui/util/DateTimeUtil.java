package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the screens show them, in the device's locale and time zone. Times are
 * milliseconds since the epoch.
 */
public class DateTimeUtil {

    private static final String[] PARSE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
    };

    private static long startOfDay(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static boolean isSameDay(long time1, long time2) {
        return startOfDay(time1) == startOfDay(time2);
    }

    /**
     * True when both calendars show the same date, each in its own time zone.
     */
    public static boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * True for any time before today's midnight.
     */
    public static boolean isBeforeToday(long time) {
        return time < startOfDay(System.currentTimeMillis());
    }

    public static boolean isPast(long time) {
        return time < System.currentTimeMillis();
    }

    public static String formatDate(long time) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time));
    }

    public static String formatTime(long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
    }

    public static String formatDateTime(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    public static String formatFullDateTime(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(new Date(time));
    }

    public static String formatDateTimeAbbrev(long time) {
        return new SimpleDateFormat("EEE, MMM d, ", Locale.getDefault()).format(new Date(time))
                + formatTime(time);
    }

    public static String formatTimestamp(long time) {
        return formatTodayOrDateTime(time);
    }

    /**
     * Today: the time alone; another day: date and time.
     */
    public static String formatTodayOrDateTime(long time) {
        if (isSameDay(time, System.currentTimeMillis())) {
            return formatTime(time);
        }
        return formatDateTime(time);
    }

    /**
     * "Today", "Yesterday" or the date, for the day the time falls on.
     */
    public static String formatDayLabel(long time) {
        long now = System.currentTimeMillis();
        long days = (startOfDay(now) - startOfDay(time)) / DateUtils.DAY_IN_MILLIS;
        if (days == 0 || days == 1) {
            return DateUtils.getRelativeTimeSpanString(startOfDay(time), startOfDay(now),
                    DateUtils.DAY_IN_MILLIS).toString();
        }
        return formatDate(time);
    }

    /**
     * The day label, followed by the time when withTime is set.
     */
    public static String formatRelativeDateOptional(long time, boolean withTime) {
        String day = formatDayLabel(time);
        return withTime ? day + " " + formatTime(time) : day;
    }

    /**
     * "5 minutes ago" style, down to the minute.
     */
    public static String formatRelativeTime(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The relative time; with showDate the date follows, with showTime the time.
     */
    public static String formatRelativeTimeFull(long time, boolean showDate, boolean showTime) {
        StringBuilder sb = new StringBuilder(formatRelativeTime(time));
        if (showDate) {
            sb.append(", ").append(formatDate(time));
        }
        if (showTime) {
            sb.append(", ").append(formatTime(time));
        }
        return sb.toString();
    }

    /**
     * Today: the time alone, or "Today" when timeForToday is off; another day: the day label.
     */
    public static String formatRelativeTimeWithToday(long time, boolean timeForToday) {
        if (isSameDay(time, System.currentTimeMillis())) {
            return timeForToday ? formatTime(time) : formatDayLabel(time);
        }
        return formatDayLabel(time);
    }

    /**
     * Whole days between then and now, as "n days ago"; less than a day reads "Today".
     */
    public static String formatDaysAgo(long now, long then) {
        long days = (startOfDay(now) - startOfDay(then)) / DateUtils.DAY_IN_MILLIS;
        if (days <= 0) {
            return DateUtils.getRelativeTimeSpanString(startOfDay(then), startOfDay(now),
                    DateUtils.DAY_IN_MILLIS).toString();
        }
        return DateUtils.getRelativeTimeSpanString(then, now, DateUtils.DAY_IN_MILLIS).toString();
    }

    public static String formatCurrentDateTime(Context context) {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
    }

    public static String getTimestamp(Context context) {
        return formatCurrentDateTime(context);
    }

    /**
     * The date in the text, or null when no known pattern fits.
     */
    public static Date parseDateTime(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        for (String pattern : PARSE_PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
