package com.belrazo.mepsdk;

import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONObject;

/** Pushes a subscription update to the SDK, as the server does after the first answer. */
public final class SdkPush {
    private SdkPush() {
    }

    /** Answers the last subscription of this type whose text holds the given part again with data. */
    public static void push(String type, String part, JSONObject data) throws Exception {
        String requestId = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            JSONObject json = new JSONObject(request);
            if (type.equals(json.optString("type")) && request.contains(part)
                    && request.contains("is_subscribe")) {
                requestId = json.optString("request_id");
            }
        }
        if (requestId == null) {
            throw new AssertionError("no " + type + " " + part + " in " + ShadowMxBinderSdkCoreWrapper.getRequestTypes());
        }
        pushTo(requestId, data);
    }

    /** Answers the subscription with this request id again with data. */
    public static void pushTo(String requestId, JSONObject data) throws Exception {
        ShadowMxBinderSdkCoreWrapper.pushUpdate(requestId, data);
        TestSession.settle(1);
    }
}
