/*
 * Turns a millisecond duration into a short hours-and-minutes string built from string resources,
 * rounding any leftover part of a minute up.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrazo.common.framework.R;

/**
 * The duration formatter.
 */
public class DurationFormatter {

    /**
     * format the duration.
     *
     * @param context
     * @param durationInMS
     * @return
     */
    public static String formatDuration(Context context, long durationInMS) {
        StringBuffer buffer = new StringBuffer();
        // Anything under one minute, including zero or negative values, reads as one minute.
        if (durationInMS < MINUTE_MS) {
            return buffer.append(context.getString(R.string._min, 1)).toString();
        } else if (durationInMS >= DateUtils.SECOND_IN_MILLIS) {
            // Whole hours are taken and removed first, and the remainder is rounded up to whole
            // minutes. E.g. 5,430,000 ms gives 1 hour with 1,830,000 ms left, which is 30.5
            // minutes and becomes 31. Exactly 7,200,000 ms gives 2 hours and no minutes part.
            long hours = durationInMS / DateUtils.HOUR_IN_MILLIS;
            if (hours > 0L) {
                durationInMS -= DateUtils.HOUR_IN_MILLIS * hours;
                if (hours > 1) {
                    // The plural resources are chosen only for counts above one.
                    buffer.append(context.getString(R.string._hrs, hours));
                } else {
                    buffer.append(context.getString(R.string._hr, hours));
                }
                buffer.append(' ');
            }
            long minutes;
            if (durationInMS % MINUTE_MS == 0) {
                minutes = durationInMS / MINUTE_MS;
            } else {
                minutes = durationInMS / MINUTE_MS + 1L;
            }
            if (minutes > 0L) {
                if (minutes > 1) {
                    buffer.append(context.getString(R.string._mins, minutes));
                } else {
                    buffer.append(context.getString(R.string._min, minutes));
                }
            }
        } else {
            return "";
        }
        return buffer.toString();
    }

    /**
     * 60,000 ms.
     */
    private static final long MINUTE_MS = 60 * DateUtils.SECOND_IN_MILLIS;
}
