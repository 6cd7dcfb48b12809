/*
 * Retrieves a group's routing_channels list in one of two ways. refresh sends a one-off request.
 * fetchAll registers a callback and then sends the same request with subscribe set. For a fetchAll
 * request, one callback method passes the list to the caller through handleRetrieveResponse, and
 * the other passes ADD/UPDATE/DELETE batches to the listener through handleSubscriptionUpdate.
 * Both paths share channelCache, so a given channel id keeps resolving to the same BinderItem
 * instance across list results and updates. cleanup ends the subscription and drops the listener
 * and cache.
 */
package com.belrazo.binder.service;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Lists and watches the routing channels of one group. subscribe must set the group id before
 * refresh or fetchAll; the SDK is taken once at construction.
 */
public class RoutingChannelManager implements ReferenceSource {
    private static final String TAG = "b";
    private BinderSdkApi client;
    /**
     * Doubles as the request id and the registration key for the active subscription; null when no
     * subscription is registered.
     */
    private String subscriptionId;
    /**
     * Keyed by channel id; handleRetrieveResponse and handleSubscriptionUpdate both read and fill
     * it, and DELETE updates remove from it.
     */
    private Map<String, BinderItem> channelCache = new HashMap<>();
    private ReferenceSource.ChangeListener listener;
    private String groupId;

    public RoutingChannelManager() {
        client = SdkHolder.getSdk();
    }

    /**
     * Sends no subscription, so the listener is not involved; with no group set, the caller gets
     * onError(400, ...) and nothing is sent.
     */
    @Override
    public void refresh(final Callback<List<BinderItem>> callback) {
        if (TextUtils.isEmpty(groupId)) {
            if (callback != null) {
                callback.onError(400, "invalid group object");
            }
        } else {
            SdkRequest req = new SdkRequest("RETRIEVE_LIST");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(groupId);
            req.putData("property", "routing_channels");
            Log.i(TAG, "retrieveChannels(), req={}", req);
            client.sendRequest(req, new BinderSdkApi.ItemCallback() {
                @Override
                public void onItem(SdkResponse resp, String reqId) {
                    handleRetrieveResponse(resp, callback);
                }
            });
        }
    }

    /**
     * groupId is kept, so fetchAll can be called again without another subscribe; after cleanup,
     * updates no longer reach any listener until subscribe is called again.
     */
    @Override
    public void cleanup() {
        unsubscribeChannels();
        listener = null;
        channelCache.clear();
    }

    /**
     * Only stores the values and sends nothing; a subscription made by an earlier fetchAll stays
     * registered until fetchAll or cleanup runs.
     */
    @Override
    public void subscribe(String objectId, ReferenceSource.ChangeListener listener) {
        this.groupId = objectId;
        this.listener = listener;
    }

    @Override
    public void fetchAll(final Callback<List<BinderItem>> callback) {
        Log.i(TAG, "subscribe");
        if (TextUtils.isEmpty(groupId)) {
            if (callback != null) {
                callback.onError(400, "invalid group object");
            }
        } else {
            // Drops any previous subscription first, so at most one registration is held at a
            // time.
            unsubscribeChannels();

            SdkRequest req = new SdkRequest("RETRIEVE_LIST");
            // The same random id is later set as the request id, which is how the SDK matches this
            // request's responses to the registered callback.
            subscriptionId = UUID.randomUUID().toString();
            // the callback is registered under the request id before the subscribe request goes out
            client.loadItem(subscriptionId, new BinderSdkApi.ItemUpdateCallback() {
                @Override
                public void onItem(SdkResponse update, String subId) {
                    handleSubscriptionUpdate(update);
                }

                @Override
                public void onItemUpdated(SdkResponse resp, String reqId) {
                    handleRetrieveResponse(resp, callback);
                }
            });
            req.setRequestId(subscriptionId);
            req.setObjectId(groupId);
            req.putData("property", "routing_channels");
            // The subscribe flag is what separates this request from refresh; send is used instead
            // of sendRequest because the callback is already registered.
            req.setSubscribe(true);
            Log.i(TAG, "subscribe(), req={}", req);
            client.send(req);
        }
    }

    /**
     * Unregisters by the stored id and clears it, so repeated calls are harmless.
     */
    private void unsubscribeChannels() {
        if (!org.apache.commons.lang3.StringUtils.isEmpty(subscriptionId)) {
            client.unregister(subscriptionId);
            subscriptionId = null;
        }
    }

    /**
     * A null response returns without calling the callback. A success with no data or an empty
     * list delivers an empty list, never null. Items come out in response order, with cached
     * instances reused: if "c1" is already cached, a list [c1, c2] returns that same c1 object
     * plus a new c2.
     */
    private void handleRetrieveResponse(SdkResponse resp, Callback<List<BinderItem>> callback) {
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<BinderItem> channelList = new ArrayList<>();
            JsonWrapper data = resp.getData();
            if (data != null) {
                List<JsonWrapper> list = data.getObjectList("routing_channels");
                if (list != null && !list.isEmpty()) {
                    for (JsonWrapper obj : list) {
                        String entryId = obj.getString("id");
                        EntityBase entry = channelCache.get(entryId);
                        if (entry == null) {
                            entry = new BinderItem();
                            // Items first seen in a list response get the org id as object id,
                            // while items first seen through an ADD update get groupId.
                            entry.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                            entry.setEntityId(entryId);
                            channelCache.put(entryId, (BinderItem) entry);
                        }
                        channelList.add((BinderItem) entry);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(channelList);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Non-success or null updates are only logged or ignored; nothing reaches the listener or any
     * caller callback.
     */
    private void handleSubscriptionUpdate(SdkResponse update) {
        if (update == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (update.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<BinderItem> addedList = null;
            List<BinderItem> updatedList = null;
            List<BinderItem> removedList = null;
            JsonWrapper data = update.getData();
            if (data != null) {
                List<JsonWrapper> list = data.getObjectList("routing_channels");
                if (list != null && !list.isEmpty()) {
                    for (JsonWrapper obj : list) {
                        String entryId = obj.getString("id");
                        String operation = obj.getString("operation");
                        EntityBase entry;
                        // An ADD for a channel that is already cached reuses and reports the
                        // existing instance instead of replacing it.
                        if ("ADD".equals(operation)) {
                            entry = channelCache.get(entryId);
                            if (entry == null) {
                                entry = new BinderItem();
                                entry.setObjectId(groupId);
                                entry.setEntityId(entryId);
                                channelCache.put(entryId, (BinderItem) entry);
                            }
                            if (addedList == null) {
                                addedList = new ArrayList<>();
                            }
                            addedList.add((BinderItem) entry);
                        } else if ("UPDATE".equals(operation)) {
                            entry = channelCache.get(entryId);
                            if (entry != null) {
                                if (updatedList == null) {
                                    updatedList = new ArrayList<>();
                                }
                                updatedList.add((BinderItem) entry);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // A DELETE removes the entry and reports it only if it was cached.
                            // Operations other than ADD, UPDATE and DELETE are skipped.
                            entry = channelCache.remove(entryId);
                            if (entry != null) {
                                if (removedList == null) {
                                    removedList = new ArrayList<>();
                                }
                                removedList.add((BinderItem) entry);
                            }
                        }
                    }
                }
            }
            // Listener calls go out in the order added, updated, removed, and only for non-empty
            // batches. For example, [ADD a, DELETE cached b, UPDATE unknown x] produces
            // onAdded([a]) and then onRemoved([b]).
            if (listener != null) {
                if (addedList != null && !addedList.isEmpty()) {
                    listener.onAdded(addedList);
                }
                if (updatedList != null && !updatedList.isEmpty()) {
                    listener.onUpdated(updatedList);
                }
                if (removedList != null && !removedList.isEmpty()) {
                    listener.onRemoved(removedList);
                }
            }
        }
    }

}
