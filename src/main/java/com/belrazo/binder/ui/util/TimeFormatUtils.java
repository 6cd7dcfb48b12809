package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

/**
 * The DateUtils time flag that follows the device's 12/24-hour setting.
 */
public class TimeFormatUtils {

    public static int getTimeFormatFlags(Context context) {
        return DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
    }
}
