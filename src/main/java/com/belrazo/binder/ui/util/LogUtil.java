package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Sends the app's log: the logcat dump is written to a file and offered, with the given subject
 * and text, to a mail app.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void sendLogs(Activity activity, String subject, String body) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        File logFile = new File(activity.getCacheDir(), "logcat.txt");
        try {
            LogcatWriter.writeLogcatToFile(logFile);
            intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUriForFile(activity, logFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IOException e) {
            Log.e(TAG, "sendLogs: no log file", e);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, subject));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "sendLogs: no mail app", e);
        }
    }
}
