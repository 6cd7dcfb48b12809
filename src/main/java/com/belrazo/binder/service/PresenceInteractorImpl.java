/*
 * Tracks user presence through the SDK. The subscriber set drives one shared push subscription:
 * the first listener added registers a handler under a fresh UUID and sends
 * SUBSCRIBE_USER_PRESENCE. Removing the last listener, or calling cleanup, unregisters that
 * handler and clears the id. Each successful push is parsed by parseContacts and fanned out to
 * every subscriber. fetchPresence is a one-time query for given users. updatePresenceWindow and
 * setStatus both send UPDATE_USER_PRESENCE, the first with out-of-office window fields and the
 * second with a status, and each wraps its text as PresenceOptions JSON.
 */
package com.belrazo.binder.service;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PresenceInteractorImpl implements PresenceManager {
    private static final String TAG = "h1";
    private final BinderSdkApi sdk;
    /**
     * Null or empty means no subscription is active. Otherwise it is the id under which the push
     * handler is registered.
     */
    private String subscriptionId = null;

    /**
     * Because this is a set, a listener added twice is held once, and the second add returns
     * false.
     */
    private final Set<PresenceListener> subscribers = new ArraySet<>();

    public PresenceInteractorImpl(BinderSdkApi sdk2) {
        this.sdk = sdk2;
    }

    // Out-of-office entries (status 400) carry the OOO message instead of the presence message.
    private static List<PresenceData> parseContacts(JsonWrapper data) {
        List<PresenceData> presenceData = new ArrayList<>();
        if (data != null) {
            List<JsonWrapper> contacts = data.getObjectList("contacts");
            for (JsonWrapper contact : contacts) {
                String userId = contact.getString("user_id");
                int status = contact.getInt("presence_status");
                // Out-of-office start and end times are read for every contact, whatever its
                // status.
                long startTime = contact.getLong("ooo_start_time");
                long endTime = contact.getLong("ooo_end_time");
                String message = status == 400 ? contact.getString("ooo_message") : contact.getString("presence_message");
                PresenceData presence = new PresenceData(userId, status, startTime, endTime, message, contact.getBoolean("is_customized"));
                presenceData.add(presence);
            }
        }
        return presenceData;
    }

    @Override
    public void removeListener(PresenceListener listener) {
        this.subscribers.remove(listener);
        // The subscription ends only when the set becomes empty. Removing a listener that is not
        // in the set, while others remain, changes nothing.
        if (this.subscribers.isEmpty()) {
            if (!TextUtils.isEmpty(this.subscriptionId)) {
                this.sdk.unregister(this.subscriptionId);
                this.subscriptionId = null;
            }
        }
    }

    @Override
    public void addListener(PresenceListener listener) {
        // Subscribes only when this add really grew the set to one. The first listener sends the
        // request; a second, different listener makes the size 2, so no request is sent. Re-adding
        // a present listener makes add return false, and a null listener is ignored.
        if (listener != null && this.subscribers.add(listener) && this.subscribers.size() == 1) {
            this.subscriptionId = UUID.randomUUID().toString();
            // The handler is registered before the request is sent, so pushes under this id have a
            // receiver.
            this.sdk.loadItem(this.subscriptionId, new BinderSdkApi.ItemUpdateCallback() {
                @Override
                public void onItem(SdkResponse response, String believeId) {
                    // A failed push is only logged; subscribers are not told.
                    if (!response.isSuccess()) {
                        Log.d(PresenceInteractorImpl.TAG, "subscribe response " + response.getStatus());
                        return;
                    }
                    Log.d(PresenceInteractorImpl.TAG, "subscribe updated: " + response.raw);
                    List<PresenceData> contacts = PresenceInteractorImpl.parseContacts(response.getData());
                    for (PresenceListener subscriber : PresenceInteractorImpl.this.subscribers) {
                        // Each subscriber gets its own ArrayList. Changing that list does not
                        // affect the others, but the PresenceData objects in it are shared.
                        subscriber.onPresenceChanged(new ArrayList<>(contacts));
                    }
                }

                @Override
                public void onItemUpdated(SdkResponse response, String believeId) {
                }
            });
            SdkRequest request = new SdkRequest("SUBSCRIBE_USER_PRESENCE");
            request.setRequestId(this.subscriptionId);
            request.setObjectId(this.sdk.getUserId());
            request.setSubscribe(true);
            Log.d(TAG, "subscribe(), request={}", request);
            this.sdk.send(request);
        }
    }

    @Override
    public void cleanup() {
        // Drops all subscribers without notifying them and then ends the subscription. A later
        // addListener starts a new one with a new id.
        this.subscribers.clear();
        if (!TextUtils.isEmpty(this.subscriptionId)) {
            this.sdk.unregister(this.subscriptionId);
            this.subscriptionId = null;
        }
    }

    @Override
    public void fetchPresence(Collection<String> userIds, final Callback<List<PresenceData>> callback) {
        // userIds must not be null. An empty collection sends nothing, and the callback is never
        // called.
        if (!userIds.isEmpty()) {
        SdkRequest request = new SdkRequest("QUERY_USER_PRESENCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.sdk.getUserId());
        request.putData("user_ids", userIds);
        Log.d(TAG, "query(), req={}", request);
        this.sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String believeId) {
                Log.d(PresenceInteractorImpl.TAG, "query return " + response.toString());
                if (response.isSuccess()) {
                    List<PresenceData> contacts = parseContacts(response.getData());
                    Callback<List<PresenceData>> listener = callback;
                    if (listener != null) {
                        listener.onCompleted(contacts);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
        }
    }

    @Override
    public void updatePresenceWindow(long start, long end, int status, String message, final Callback<Void> callback) {
        // The status goes into the options JSON with a null title. Only the window times and that
        // JSON are sent, and no presence_status field is included.
        PresenceOptions options = new PresenceOptions(null, status, message);
        String transId = UUID.randomUUID().toString();
        SdkRequest request = new SdkRequest("UPDATE_USER_PRESENCE");
        request.setRequestId(transId);
        request.setObjectId(this.sdk.getUserId());
        // Start and end are sent exactly as given, with no ordering check here.
        request.putData("ooo_start_time", Long.valueOf(start));
        request.putData("ooo_end_time", Long.valueOf(end));
        request.putData("ooo_message", options.toJson());
        Log.d(TAG, "update OOO: req={}", request);
        this.sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String believeId) {
                Log.d(PresenceInteractorImpl.TAG, "update OOO " + response.toString());
                if (callback != null) {
                    if (response.isSuccess()) {
                        // Void result, so success is reported as null.
                        callback.onCompleted(null);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setStatus(int status, String busyTitle, String busyMessage, final Callback<Void> callback) {
        // The options carry the title and message, with -1 in their status slot. The real status
        // travels separately as presence_status.
        PresenceOptions options = new PresenceOptions(busyTitle, -1, busyMessage);
        String transId = UUID.randomUUID().toString();
        SdkRequest request = new SdkRequest("UPDATE_USER_PRESENCE");
        request.setRequestId(transId);
        request.setObjectId(this.sdk.getUserId());
        request.putData("presence_status", Integer.valueOf(status));
        request.putData("presence_message", options.toJson());
        Log.d(TAG, "update status: req={}", request);
        this.sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String believeId) {
                Log.d(PresenceInteractorImpl.TAG, "update status: " + response.toString());
                if (callback != null) {
                    if (response.isSuccess()) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }
}
