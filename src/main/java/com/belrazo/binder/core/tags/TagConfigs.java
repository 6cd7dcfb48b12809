package com.belrazo.binder.core.tags;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import d.a.a.a.a.e_2;

/**
 * Fetches an organization's tag settings. On success the map holds "tags" (name to value) when
 * the organization has any.
 */
public class TagConfigs {
    private static final String TAG = "TagConfigs";

    public static void fetchTags(String orgId, final Callback<Map<String, Object>> callback) {
        if (e_2.a(orgId)) {
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }
        BinderSdkApi sdk = SdkHolder.getSdk();
        SdkRequest req = new SdkRequest("GET_ORG_GROUP_CAP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.putData("group_id", orgId);
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                    return;
                }
                Map<String, Object> result = new HashMap<>();
                JsonWrapper data = response.getData();
                JsonWrapper groupCap = data == null ? null : data.getObject("group_cap");
                String tagsStr = groupCap == null ? null : groupCap.getString("tags");
                if (!e_2.a(tagsStr)) {
                    try {
                        Map<String, String> tags = new HashMap<>();
                        JSONObject tagsJson = new JSONObject(tagsStr);
                        Iterator<String> keys = tagsJson.keys();
                        while (keys.hasNext()) {
                            String k = keys.next();
                            tags.put(k, tagsJson.optString(k));
                        }
                        if (!tags.isEmpty()) {
                            result.put("tags", tags);
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "fetchTags: bad tags {}", tagsStr);
                    }
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }
}
