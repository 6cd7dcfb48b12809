package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values in the app's preference file: a value is stored by the type of the object given
 * and read back as the type of the default.
 */
public class PreferenceUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * The stored value as the type of defaultValue (String when the default is null).
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static Object getValue(Context context, String key, Object defaultValue) {
        return get(context, key, defaultValue);
    }

    public static Object getPreference(Context context, String key, Object defaultValue) {
        return get(context, key, defaultValue);
    }

    public static void setValue(Context context, String key, Object value) {
        put(context, key, value);
    }

    public static void putValue(Context context, String key, Object value) {
        put(context, key, value);
    }

    public static void setPreference(Context context, String key, Object value) {
        put(context, key, value);
    }

    public static boolean hasKey(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static void removeValue(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static void removePreference(Context context, String key) {
        removeValue(context, key);
    }

    /**
     * Drops the stored key, so the flow it saved is not resumed.
     */
    public static void openFile(Context context, String key) {
        removeValue(context, key);
    }
}
