package com.belrazo.binder.ui.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The id this device reports with its activity logs: the system's Android id.
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
