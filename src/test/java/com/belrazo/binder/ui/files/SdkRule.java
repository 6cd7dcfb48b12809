package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertFalse;

import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads back the requests the native stand-in received, by type.
 */
public class SdkRule {

    /** Every request of the type that the stand-in received, oldest first. */
    public static List<JSONObject> requests(String type) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            JSONObject json = new JSONObject(request);
            if (type == null || type.equals(json.optString("type"))) {
                found.add(json);
            }
        }
        return found;
    }

    /** The latest request of the type (any type for null); fails when there is none. */
    public static JSONObject last(String type) throws JSONException {
        List<JSONObject> found = requests(type);
        assertFalse(type + " not sent: " + ShadowMxBinderSdkCoreWrapper.getRequestTypes(), found.isEmpty());
        return found.get(found.size() - 1);
    }
}
