/*
 * Stores the last signed-in user's details in the private "last_user" SharedPreferences file. It
 * keeps the server domains plus either an email or a phone number, with a login_type value to
 * match. Every save writes synchronously with commit. Saving an email clears the phone number and
 * unique_id, and saving a phone number clears the email and unique_id, so these methods leave only
 * one identifier stored. clearLastUser removes every key in the file.
 */
package com.belrazo.mepsdk;

import android.content.Context;
import android.content.SharedPreferences;

class LastUserStore {

    public static void saveDomains(Context context, String baseDomain, String httpDomain,
            String mqttDomain) {
        SharedPreferences sp = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("base_domain", baseDomain);
        editor.putString("https_domain", httpDomain);
        // The mqttDomain argument is stored under "wss_domain" and httpDomain under
        // "https_domain", so any reader must use these keys.
        editor.putString("wss_domain", mqttDomain);
        // commit blocks until the write finishes and returns whether it succeeded; that result is
        // ignored here.
        editor.commit();
    }

    public static void clearLastUser(Context context) {
        // Mode 0 equals Context.MODE_PRIVATE, so this opens the same file as the other methods.
        context.getSharedPreferences("last_user", 0).edit().clear().commit();
    }

    public static String getEmail(Context context) {
        SharedPreferences sp = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        // Returns null when no email was saved, or after savePhoneNumber or clearLastUser has run.
        return sp != null ? sp.getString("email", null) : null;
    }

    public static void saveEmail(Context context, String email) {
        SharedPreferences sp = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("email", email);
        // login_type is 10 here and 30 in savePhoneNumber, which records which identifier was
        // saved last.
        editor.putInt("login_type", 10);
        // With SharedPreferences, putString with a null value removes the key, so later reads of
        // it return their default of null.
        editor.putString("unique_id", null);
        editor.putString("phone_number", null);
        editor.commit();
    }

    public static String getPhoneNumber(Context context) {
        SharedPreferences sp = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        return sp != null ? sp.getString("phone_number", null) : null;
    }

    public static void savePhoneNumber(Context context, String phoneNumber) {
        SharedPreferences sp = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("phone_number", phoneNumber);
        editor.putInt("login_type", 30);
        editor.putString("email", null);
        editor.putString("unique_id", null);
        editor.commit();
    }
}
