/*
 * Reads and writes string, int and boolean settings in one private SharedPreferences file named
 * belrazo_cfg. Most methods open that file through BinderSdkController.getSharedPreferences2. When
 * that returns null, the write methods do nothing and the read methods return a fixed fallback.
 * The two methods ending in In take a Context and open the same file directly. Every write calls
 * commit, so the value is stored before the method returns.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.BinderSdkController;

/**
 * Stores config items in SharedPreferences
 *
 */
public class ConfigPrefs {

    public static void removeKey(String key) {
        SharedPreferences sp = BinderSdkController.getSharedPreferences2("belrazo_cfg", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            // commit writes synchronously on the calling thread, so a caller on the main thread
            // waits for the disk write to finish.
            editor.commit();
        }
    }

    public static void putString(String key, String value) {
        SharedPreferences sp = BinderSdkController.getSharedPreferences2("belrazo_cfg", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static String getString(String key, String defValue) {
        SharedPreferences sp = BinderSdkController.getSharedPreferences2("belrazo_cfg", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getString(key, defValue);
        }
        // When no preferences are available this returns null rather than defValue, so
        // getString("k", "x") can still yield null.
        return null;
    }

    public static void putStringIn(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("belrazo_cfg", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static String getStringIn(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences("belrazo_cfg", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getString(key, defValue);
        }
        return null;
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences sp = BinderSdkController.getSharedPreferences2("belrazo_cfg", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getInt(key, defValue);
        }
        // The fallback is 0 rather than defValue when the preferences are unavailable; getBoolean
        // likewise falls back to false.
        return 0;
    }

    public static void putInt(String key, int value) {
        SharedPreferences sp = BinderSdkController.getSharedPreferences2("belrazo_cfg", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = BinderSdkController.getSharedPreferences2("belrazo_cfg", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getBoolean(key, defValue);
        }
        return false;
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences sp = BinderSdkController.getSharedPreferences2("belrazo_cfg", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }
}
