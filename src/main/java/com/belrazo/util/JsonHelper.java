package com.belrazo.util;

import org.json.JSONObject;

/**
 * Writes plain Java values (maps, collections, arrays, strings, numbers) as JSON text.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * A value that JSON cannot hold gives "null".
     */
    public static String stringify(Object value) {
        Object json = JSONObject.wrap(value);
        return json == null ? "null" : json.toString();
    }
}
