/*
 * Opens an SMS app with a prepared message, choosing the intent by Android version and by whether
 * a phone number is given.
 */
package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.util.Log;

/**
 * A simple wrapper around the internal SMS facility.
 *
 */
public class SmsUtils {
    private static final String TAG = "k0";

    /**
     * Send the message to SMS app.
     * @param message the message text
     */
    public static void sendSms(Context context, String message) {
        // No number is passed, so on Android 4.4 and later the generic send path below is taken.
        sendSms(context, message, null);
    }

    /**
     * Send the message to SMS app with recipients.
     * @param message the message text
     */
    public static void sendSms(Context context, String message, String mobileNumber) {
        Intent smsClient = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With a number, an smsto: URI addresses it and the text goes in the sms_body extra.
            if (!TextUtils.isEmpty(mobileNumber)) {
                Uri smsUri = Uri.parse("smsto:" + mobileNumber);
                smsClient = new Intent(Intent.ACTION_SENDTO, smsUri);
                smsClient.putExtra("sms_body", message);
            } else {
                // Without a number, a plain-text send intent is restricted to the default SMS app
                // when the platform reports one. Otherwise any app that accepts text/plain may
                // handle it.
                String appPkgName = Telephony.Sms.getDefaultSmsPackage(BinderSdkController.getAppContext());
                smsClient = new Intent(Intent.ACTION_SEND);
                smsClient.setType("text/plain");
                smsClient.putExtra(Intent.EXTRA_TEXT, message);
                if (appPkgName != null) {
                    smsClient.setPackage(appPkgName);
                }
            }
        } else {
            try {
                // Before Android 4.4, a view intent with the mms-sms type is used, and a given
                // number is set both as sms: data and as the address extra.
                smsClient = new Intent(Intent.ACTION_VIEW);
                smsClient.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                smsClient.putExtra("sms_body", message);
                smsClient.setType("vnd.android-dir/mms-sms");
                if (!TextUtils.isEmpty(mobileNumber)) {
                    smsClient.setData(Uri.parse("sms:" + mobileNumber));
                    smsClient.putExtra("address", mobileNumber);
                }
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "LocalSMSClient", "send()", e);
            }
        }

        if (smsClient != null) {
            // NEW_TASK lets a context that is not an activity start the app. startActivity is
            // outside the try, so a missing handler throws to the caller.
            smsClient.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(smsClient);
        }
    }
}
