/*
 * Reads, writes and deletes string values in one private preferences file. setContext must be
 * called before any access. Until then, writes and deletes are dropped with an error log and reads
 * return the caller's default. ConfigHolder uses this store for proxy credentials.
 */
package com.belrazo.meetsdk.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.util.Log;

/**
 * Key-value store backed by shared preferences.
 */
public class MeetRuntimeManager {
    private Context context;
    private static final String TAG = "d";

    /**
     * The shared instance.
     */
    private static MeetRuntimeManager instance = null;

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @return the shared instance
     */
    public static MeetRuntimeManager getInstance() {
        // Created lazily without locking, so first use from two threads could create two
        // instances, each with its own context field.
        if (MeetRuntimeManager.instance == null) {
            MeetRuntimeManager.instance = new MeetRuntimeManager();
        }
        return MeetRuntimeManager.instance;
    }

    public void writeKey(final String key, final String value) {
        if (context == null) {
            Log.e(TAG, "write key failed for context is null");
            return;
        }
        // Mode 0 is MODE_PRIVATE. apply() updates the in-memory map at once and writes to disk in
        // the background, so a following readKey already sees the value.
        SharedPreferences preferences = context.getSharedPreferences("belrazo_meet_cfg", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public void setContext(final Context context) {
        this.context = context;
    }

    public void deleteKey(final String key) {
        if (context == null) {
            Log.e(TAG, "delete key failed for context is null");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("belrazo_meet_cfg", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public String readKey(final String key, final String def) {
        if (context == null) {
            Log.e(TAG, "read key failed for context is null");
            return def;
        }
        SharedPreferences preferences = context.getSharedPreferences("belrazo_meet_cfg", 0);
        if (preferences != null) {
            // Returns def when the key is absent; a non-string value under the same key makes
            // getString throw ClassCastException.
            return preferences.getString(key, def);
        }
        return def;
    }
}
