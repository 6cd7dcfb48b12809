/*
 * Turns a JSON string into nested maps and lists. The top-level object becomes a HashMap, and
 * array values become lists of maps. Other values, nested objects included, are stored as org.json
 * returns them. Errors are caught at each level, so a result may be partial.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {
    private static final String TAG = "h0";

    public static Map<String, Object> parseJsonToMap(String jsonStr) {

        if (jsonStr == null) {
            return null;
        }
        Log.d(TAG, "parse STR=" + jsonStr);

        Map<String, Object> map = null;
        try {
            // A parse failure, or a top-level value that is not an object, leaves the result null.
            Object json = new JSONTokener(jsonStr).nextValue();

            if (json instanceof JSONObject) {
                map = parseJsonObject((JSONObject) json);
            }
        } catch (Exception e) {

        }
        return map;
    }

    private static List<Object> parseJsonArray(JSONArray arr) {
        List<Object> list = new ArrayList();

        try {
            for (int i = 0; i < arr.length(); ++i) {
                // Each element is cast to JSONObject, and the first element that is not an object
                // ends the list there.
                list.add(parseJsonObject((JSONObject) arr.get(i)));
            }
        } catch (Exception e) {

        }
        return list;
    }

    private static Map<String, Object> parseJsonObject(JSONObject obj) {
        Map<String, Object> map = new HashMap();

        try {
            for (Iterator<?> iter = obj.keys(); iter.hasNext(); ) {
                String key = iter.next().toString();
                Object object = obj.get(key);
                if (object instanceof JSONArray) {
                    map.put(key, parseJsonArray((JSONArray) object));
                } else {
                    map.put(key, object);
                }
            }
        } catch (Exception e) {

        }
        return map;
    }
}
