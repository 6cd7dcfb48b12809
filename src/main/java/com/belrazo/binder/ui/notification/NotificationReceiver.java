package com.belrazo.binder.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push broadcast ("com.belrazo.push.intent.RECEIVE") that BinderSdkManager sends
 * from the push service's process and hands it to NotificationHandler in the app's process.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHandler.process(context, intent);
    }
}
