/*
 * Fetches the "sr_channels" list for a binder id. retrieveChannels checks the id and sends a
 * RETRIEVE_LIST request for that property. When the SDK answers, parseChannels turns each returned
 * entry into a BinderItem whose entity id is the channel id and hands the list to the caller's
 * callback. release does nothing.
 */
package com.belrazo.binder.service;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChannelInteractor {
    public static final String TAG = "i1";
    private BinderSdkApi sdk = SdkHolder.getSdk();

    public ChannelInteractor() {
    }

    public void retrieveChannels(String binderId, final Callback<List<BinderItem>> callback) {
        // A null or empty id fails at once with code 400, and no request is sent.
        if (TextUtils.isEmpty(binderId)) {
            if (callback != null) {
                callback.onError(400, "invalid group object");
                return;
            }
            return;
        }
        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        // The binder id is the request's object id, and the data names the property to list.
        req.setObjectId(binderId);
        req.putData("property", "sr_channels");
        Log.i(String.valueOf(TAG), "retrieveChannels(), req={}", req);
        this.sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String believeId) {
                ChannelInteractor.this.parseChannels(response, callback);
            }
        });
    }

    public void release() {
    }

    private void parseChannels(SdkResponse response, Callback<List<BinderItem>> callback) {
        // A null response is only logged, and the callback is never called.
        if (response == null) {
            Log.w(String.valueOf(TAG), "no response");
        } else if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<BinderItem> result = new ArrayList<>();
            JsonWrapper wjson = response.getData();
            if (wjson != null) {
                List<JsonWrapper> channels = wjson.getObjectList("sr_channels");
                // A missing or empty channel list still ends in onCompleted, with an empty list
                // rather than an error.
                if (channels != null && !channels.isEmpty()) {
                    for (JsonWrapper json : channels) {
                        String channelId = json.getString("id");
                        BinderItem item = new BinderItem();
                        // Every item carries the current org id as its object id, not the binder
                        // id passed to retrieveChannels.
                        item.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                        item.setEntityId(channelId);
                        result.add(item);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(result);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }
}
