/*
 * Gives read-only, null-tolerant access to an org.json JSONObject: each getter returns a default
 * instead of throwing when the key or the wrapped object is null or the value is absent. Nested
 * objects and object arrays come back wrapped again, so callers can walk a tree without touching
 * org.json. SdkResponse.getData hands out these wrappers.
 */
package com.belrazo.isdk.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonWrapper {

    private JSONObject json;

    public JsonWrapper(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns null, not an empty list, when nothing is wrapped, unlike the list getters below.
     */
    public List<String> getKeys() {
        if (json == null) {
            return null;
        }

        Iterator<String> keys = json.keys();
        List<String> keysList = new ArrayList<>();
        while (keys.hasNext()) {
            keysList.add(keys.next());
        }

        return keysList;
    }

    public boolean getBoolean(String key) {
        if (key == null || json == null) {
            return false;
        } else {
            return json.optBoolean(key, false);
        }
    }

    public int getInt(String key) {
        if (key == null || json == null) {
            return 0;
        } else {
            // optInt converts numbers and numeric strings, truncating fractions, so 3.9 or "3.9"
            // both give 3.
            return json.optInt(key, 0);
        }
    }

    public double getDouble(String key) {
        if (key == null || json == null) {
            return 0;
        } else {
            return json.optDouble(key, 0);
        }
    }

    public long getLong(String key) {
        if (key == null || json == null) {
            return 0;
        } else {
            return json.optLong(key, 0);
        }
    }

    public String getString(String key) {
        if (key == null || json == null) {
            return null;
        } else {
            // A non-string value comes back as its text, so a stored 5 gives "5"; a missing key
            // yields null.
            return json.optString(key, null);
        }
    }


    public JsonWrapper getObject(String key) {
        if (key == null || json == null) {
            return null;
        }

        JSONObject value = json.optJSONObject(key);
        if (value != null) {
            return new JsonWrapper(value);
        }

        return null;
    }

    public List<String> getStringList(String key) {
        List<String> result = new ArrayList<>();

        if (key == null || json == null) {
            return result;
        }

        JSONArray list = json.optJSONArray(key);
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // Elements are turned into text, so [1, "a"] yields "1" and "a".
                String value = list.optString(i);
                result.add(value);
            }
        }

        return result;
    }

    public List<JsonWrapper> getObjectList(String key) {
        List<JsonWrapper> result = new ArrayList<>();

        if (key == null || json == null) {
            return result;
        }

        JSONArray list = json.optJSONArray(key);
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject value = list.optJSONObject(i);
                // Elements that are not objects are skipped, so [{}, 3] gives a one-element list.
                if (value != null) {
                    result.add(new JsonWrapper(value));
                }
            }
        }

        return result;
    }

    /**
     * True also for a key explicitly mapped to JSON null.
     */
    public boolean has(String key) {
        return key != null
                && json != null
                && json.has(key);
    }
}
