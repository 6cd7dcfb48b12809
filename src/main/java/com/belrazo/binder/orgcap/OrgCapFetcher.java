/*
 * Asks the SDK for one group's capabilities and flattens the group_cap reply into a string-keyed
 * map for the callback. An empty group id fails at once with error 404 and sends no request. A
 * non-success response forwards the SDK's error code and description. A success with no data or no
 * group_cap still completes, with an empty map. The boolean fields are copied as-is, the three
 * privilege longs are wrapped in BitFlags, and the tags string is parsed as a JSON object when
 * present.
 */
package com.belrazo.binder.orgcap;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.vo.BitFlags;
import com.belrazo.binder.service.Callback;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class OrgCapFetcher {
    private static final String TAG = "a";

    public static void fetchOrgCap(String groupId, final Callback<Map<String, Object>> listener) {
        // Created before the request and captured by the callback, so the callback fills and
        // delivers this same map.
        final Map<String, Object> cap = new HashMap<>();

        if (StringUtils.isEmpty(groupId)) {
            Log.w(TAG, "fetchOwnerCap: no binder owner");
            if (listener != null) {
                listener.onError(404, "No binder owner");
            }
            return;
        }

        // A fresh random id is used for every call.
        String requestId = UUID.randomUUID().toString();
        SdkRequest req = new SdkRequest("GET_ORG_GROUP_CAP");
        req.setRequestId(requestId);
        // The object id is the signed-in user's id, while the group goes in the data as group_id.
        req.setObjectId(SdkHolder.getSdk().getUserId());
        req.putData("group_id", groupId);

        Log.i(TAG, "fetchOrgCap: req={}", req);
        SdkHolder.getSdk().sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String responseId) {
                Log.i(TAG, "onResponse: response={}", response);
                if (response.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                    return;
                }

                JsonWrapper json = response.getData();
                if (json != null) {
                    JsonWrapper capJson = json.getObject("group_cap");
                    if (capJson != null) {
                        cap.put("has_branding", capJson.getBoolean("has_branding"));
                        cap.put("has_board_owner_delegate", capJson.getBoolean("has_board_owner_delegate"));
                        cap.put("is_board_delegate_option_enabled", capJson.getBoolean("is_board_delegate_option_enabled"));
                        cap.put("hide_belrazo_logo", capJson.getBoolean("hide_belrazo_logo"));
                        cap.put("has_sip", capJson.getBoolean("has_sip"));
                        cap.put("board_owner_privileges", new BitFlags(capJson.getLong("board_owner_privileges")));
                        cap.put("board_editor_privileges", new BitFlags(capJson.getLong("board_editor_privileges")));
                        cap.put("board_viewer_privileges", new BitFlags(capJson.getLong("board_viewer_privileges")));
                        // tags arrives as a JSON object encoded inside a string, not as a nested
                        // object.
                        String tags = capJson.getString("tags");
                        if (!StringUtils.isEmpty(tags)) {
                            try {
                                Map<String, String> tagMap = new HashMap<>();
                                JSONObject jsonTags = new JSONObject(tags);
                                Iterator<String> iterator = jsonTags.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    // optString turns each value into text, so {"a":1} becomes a
                                    // map entry a to "1".
                                    tagMap.put(key, jsonTags.optString(key));
                                }
                                // An empty tags object, such as "{}", leaves no tags key in the
                                // result rather than an empty map.
                                if (!tagMap.isEmpty()) {
                                    cap.put("tags", tagMap);
                                }
                            } catch (Exception e) {
                                // A tags string that fails to parse is only printed, and the map
                                // is still delivered without tags.
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.onCompleted(cap);
                }
            }
        });
    }
}
