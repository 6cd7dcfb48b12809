/*
 * Formats a millisecond timestamp as an abbreviated date that includes the year, in the
 * application's locale and the default time zone.
 */
package com.belrazo.mepsdk.util;

import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.BinderSdkController;

import java.util.Calendar;

public class DateTimeFormatUtils {
    public static String formatMillis(long ts) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ts);
        // The Calendar round trip returns the same millisecond value, and the application context
        // from BinderSdkController supplies the locale.
        return DateUtils.formatDateTime(
                BinderSdkController.getInstance().getApplication(),
                cal.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_ABBREV_ALL);
    }
}
