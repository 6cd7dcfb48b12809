/*
 * Builds the JSON payload of one SDK request. The constructor sets its type, and setters then fill
 * top-level ids, an options object, a data object and a filters array. Each of these
 * sub-containers is created on first use and reused after that. toString serializes the payload
 * for sending. Every JSONException is printed and swallowed, so a failed put simply leaves the
 * payload without that entry.
 */
package com.belrazo.isdk.model;

import android.os.Build;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkRequest {

    /**
     * Marks a null value on the pre-KitKat path of toJsonValue; equals is true for itself and for
     * null, and it prints as null.
     */
    public static final Object NULL_VALUE = new Object() {
        @Override
        public boolean equals(Object o) {
            return o == this || o == null;
        }

        @Override
        public String toString() {
            return "null";
        }
    };

    private JSONObject payload = new JSONObject();
    /**
     * Mirrors the report_progress option so isReportProgress can answer without reading the
     * payload back.
     */
    private boolean reportProgress;

    private String objectId;
    private String requestId;

    /**
     * A null type leaves the payload without a type key, since org.json removes a key when it is
     * put with null.
     */
    public SdkRequest(String type) {
        try {
            payload.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSilent(boolean silent) {
        try {
            JSONObject options;

            // Options from setSilent, setSubscribe, setReportProgress and putOption all merge into
            // one object, and a later call for the same key overwrites the earlier value.
            if (!payload.has("options")) {
                options = new JSONObject();
                payload.put("options", options);
            } else {
                options = payload.getJSONObject("options");
            }

            options.put("silent", silent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSubscribe(boolean subscribe) {
        try {
            JSONObject options;

            if (!payload.has("options")) {
                options = new JSONObject();
                payload.put("options", options);
            } else {
                options = payload.getJSONObject("options");
            }

            options.put("is_subscribe", subscribe);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setReportProgress(boolean enabled) {
        reportProgress = enabled;

        try {
            JSONObject options;

            if (!payload.has("options")) {
                options = new JSONObject();
                payload.put("options", options);
            } else {
                options = payload.getJSONObject("options");
            }

            options.put("report_progress", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isReportProgress() {
        return reportProgress;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * The id goes both into a field for getRequestId and into the payload as request_id, which
     * SdkResponse.getRequestId reads from a reply; passing null removes the payload key.
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
        try {
            payload.put("request_id", requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
        try {
            payload.put("object_id", objectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setItemId(String itemId) {
        try {
            payload.put("item_id", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putData(String key, Object value) {
        try {
            JSONObject data;
            if (!payload.has("data")) {
                data = new JSONObject();
                payload.put("data", data);
            } else {
                data = payload.getJSONObject("data");
            }

            // JSONObject.wrap only exists from API 19 (KitKat), so older devices convert through
            // toJsonValue instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                data.put(key, toJsonValue(value));
            } else {
                data.put(key, JSONObject.wrap(value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putOption(String key, Object value) {
        try {
            JSONObject options;
            if (!payload.has("options")) {
                options = new JSONObject();
                payload.put("options", options);
            } else {
                options = payload.getJSONObject("options");
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                options.put(key, toJsonValue(value));
            } else {
                options.put(key, JSONObject.wrap(value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters are appended in call order and duplicates are kept, e.g. adding a, b, a sends
     * ["a","b","a"].
     */
    public void addFilter(String value) {
        try {
            JSONArray filters;
            if (!payload.has("filters")) {
                filters = new JSONArray();
                payload.put("filters", filters);
            } else {
                filters = payload.getJSONArray("filters");
            }

            filters.put(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return payload.toString();
    }

    /**
     * Converts a Java value to something org.json stores. Null becomes NULL_VALUE, JSON containers
     * pass through, a Collection becomes a JSONArray, and arrays are converted element by element
     * (int[]{1, 2} gives [1,2]). A Map becomes a JSONObject, boxed primitives and strings pass
     * unchanged, and any other java.* class falls back to its toString. Everything else, or any
     * conversion that throws, gives null, and put with null then removes that key.
     */
    private static Object toJsonValue(Object value) {
        if (value == null) {
            return NULL_VALUE;
        } else if (!(value instanceof JSONArray) && !(value instanceof JSONObject)) {
            // Returns the NULL_VALUE marker unchanged when it is passed in directly; the check
            // runs through the value's own equals.
            if (value.equals(NULL_VALUE)) {
                return value;
            }

            try {
                if (value instanceof Collection) {
                    return new JSONArray((Collection) value);
                }

                if (value.getClass().isArray()) {
                    JSONArray result = new JSONArray();
                    int length = Array.getLength(value);
                    for (int i = 0; i < length; ++i) {
                        result.put(toJsonValue(Array.get(value, i)));
                    }
                    return result;
                }

                if (value instanceof Map) {
                    return new JSONObject((Map) value);
                }

                if (value instanceof Boolean
                        || value instanceof Byte
                        || value instanceof Character
                        || value instanceof Double
                        || value instanceof Float
                        || value instanceof Integer
                        || value instanceof Long
                        || value instanceof Short
                        || value instanceof String) {
                    return value;
                }

                if (value.getClass().getPackage().getName().startsWith("java.")) {
                    return value.toString();
                }
            } catch (Exception e) {
                // values that cannot be converted map to null
            }
            return null;
        } else {
            return value;
        }
    }
}
