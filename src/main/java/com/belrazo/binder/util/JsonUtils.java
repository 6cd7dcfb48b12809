/*
 * Null-free accessors for org.json. A child that is missing or of the wrong type comes back as an
 * empty object or array instead of null.
 */
package com.belrazo.binder.util;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {
    private static final JSONObject EMPTY_OBJECT = new JSONObject();
    private static final JSONArray EMPTY_ARRAY = new JSONArray();

    public static JSONObject emptyObject() {
        return EMPTY_OBJECT;
    }

    /**
     * On every miss, both this method and emptyObject return the same static instance rather than
     * a new object.
     */
    public static JSONObject optObject(JSONObject object, String key) {
        JSONObject sub = object.optJSONObject(key);
        return sub != null ? sub : EMPTY_OBJECT;
    }

    public static JSONArray optArray(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        return array != null ? array : EMPTY_ARRAY;
    }
}
