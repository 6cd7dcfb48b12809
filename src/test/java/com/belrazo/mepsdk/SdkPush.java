package com.belrazo.mepsdk;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.impl.BinderSdkImpl;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONObject;

import java.lang.reflect.Field;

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
        JSONObject response = new JSONObject();
        response.put("code", "RESPONSE_SUCCESS");
        response.put("request_id", requestId);
        response.put("data", data);
        Field core = BinderSdkImpl.class.getDeclaredField("core");
        core.setAccessible(true);
        ((MxBinderSdkCoreWrapper) core.get(SdkHolder.getSdk())).onResponse(response.toString(), requestId);
        TestSession.settle(1);
    }
}
