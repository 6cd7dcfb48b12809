/*
 * Sends the app logs through LogUtil from the given activity. The subject is stamped with the
 * current time to the millisecond, and the body lists app name, version, build number, device
 * model and OS release, one per line in brackets.
 */
package com.belrazo.mepsdk.helper;

import android.app.Activity;
import android.os.Build;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.LogUtil;
import com.belrazo.mepsdk.R;

import java.text.SimpleDateFormat;

public class LogReporter {
    public static void sendLogs(Activity activity) {
        LogUtil.sendLogs(activity,
                "Brightleaf Production Logs At: "
                + new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS").format(Long.valueOf(System.currentTimeMillis())),
                String.format("Product Name: [%s]\n", ApplicationDelegate.getString(R.string.belrazo_app_name))
                + String.format("Product Version: [%s]\n", "6.1.0")
                + String.format("Product Build Number: [%s]\n", 201106)
                + String.format("Device: [%s]\n", Build.MODEL)
                + String.format("OS Version: [%s]\n", Build.VERSION.RELEASE));
    }
}
