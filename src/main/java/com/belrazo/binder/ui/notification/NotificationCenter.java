package com.belrazo.binder.ui.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderSdkController;

/**
 * Keeps the tray in step with the screens: knows the binder now open and removes the tray
 * notification recorded (in NotificationCache) for a binder, flow or meet session.
 */
public class NotificationCenter {
    private static final NotificationCenter INSTANCE = new NotificationCenter();

    private String currentBinderId;

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    /**
     * The binder shown now, or null when none is; opening a binder removes its notification.
     */
    public void setCurrentBinderId(String binderId) {
        currentBinderId = binderId;
        clearNotification(binderId);
    }

    /**
     * Cancels the tray notification recorded under the id; an id without one is ignored.
     */
    public void clearNotification(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Context context = BinderSdkController.getAppContext();
        int notificationId = NotificationCache.getNotificationId(context, id);
        if (notificationId != -1) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(notificationId);
            }
        }
    }

    public void removeNotifications(String objectId) {
        clearNotification(objectId);
    }

    public void cancelNotification(String sessionKey) {
        clearNotification(sessionKey);
    }

    /**
     * Removes every notification of the app from the tray.
     */
    public void clearAll() {
        Context context = BinderSdkController.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
