/*
 * Looks up a binder's notification id, first in a static in-memory map and then in the
 * "notifications" shared preferences; a hit from preferences is copied into the map.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class NotificationCache {
    static Map<String, Integer> cache = new HashMap<String, Integer>();

    static {
        new HashMap<>();
    }

    /**
     * Returns -1 when neither store holds the id. A miss is not cached, so every later lookup
     * reads preferences again.
     */
    public static int getNotificationId(Context context, String binderId) {
        if (cache.containsKey(binderId)) {
            return cache.get(binderId);
        }

        int id = readPreference(context, binderId);
        if (id != -1) {
            cache.put(binderId, id);
            return id;
        }

        return -1;
    }

    private static int readPreference(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("notifications", 0);
        return preferences.getInt(key, -1);
    }

}
