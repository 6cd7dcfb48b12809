/*
 * Maps presence codes to a label resource and a display color, and formats a timestamp as a date
 * with year and abbreviated month using the app context.
 */
package com.belrazo.mepsdk.util;

import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;

public final class PresenceUtils {
    public static int getPresenceTextRes(int presence) {
        switch (presence) {
            case 400:
                return R.string.Presence_OOO;

            case 100:
                return R.string.Presence_Available;

            case 200:
                return R.string.Presence_Busy;

            // Any code other than 100, 200 or 400 gets the offline label.
            default:
                return R.string.Presence_Offline;
        }
    }

    public static int getPresenceColor(int presence) {
        switch (presence) {
            case 100:
                return BinderSdkController.getColor2(R.color.mxGreen);

            case 200:
                return BinderSdkController.getColor2(R.color.mxDarkYellow);

            // 400 has no color case, so it shares the grey used for every other unmatched code.
            default:
                return BinderSdkController.getColor2(R.color.mxGrey40);
        }
    }

    public static String formatDateTimeText(long time) {
        return DateUtils.formatDateTime(BinderSdkController.getAppContext(), time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_ABBREV_MONTH);
    }
}
