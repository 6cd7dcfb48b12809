// Stand-in for Umeng push's UMessage: a push message read from its JSON body; custom is its "custom" field.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String custom;
    private final JSONObject raw;

    public UMessage(JSONObject json) {
        raw = json;
        JSONObject body = json.optJSONObject("body");
        custom = body != null ? body.optString("custom", null) : json.optString("custom", null);
    }

    public JSONObject getRaw() {
        return raw;
    }
}
