/*
 * Converts between epoch milliseconds and yyyy-MM-dd text in the default time zone.
 */
package com.belrazo.binder.ui.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {
    public static String formatDate(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar months are zero-based, so month index 2 becomes 3 and is padded to "03".
        return cal.get(Calendar.YEAR) + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
    }

    public static Date parseDate(String dateStr) {
        Calendar cal = Calendar.getInstance();
        String[] parts = dateStr.split("-");
        // Needs at least three numeric dash-separated parts or it throws; the result is local
        // midnight of that day.
        cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
