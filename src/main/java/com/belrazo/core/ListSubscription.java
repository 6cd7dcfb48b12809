/*
 * Keeps a live copy of one list property of a server object, subscribing when the first listener
 * arrives and unsubscribing when the last one leaves. Subclasses supply parsing of the raw JSON
 * objects, a diff that sorts pushed changes into created, updated and deleted batches, and
 * optional extra request fields. The first response to the subscription fills the items cache.
 * Later pushes go through the diff and are fanned out to a snapshot of the listeners. getItems
 * serves a copy of the cache, or issues a one-time fetch when the cache is empty.
 */
package com.belrazo.core;

import android.text.TextUtils;

import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

abstract class ListSubscription<T> {
    private static final String LOG_TAG = "i";
    private final BinderSdkApi client;
    private final String propertyName;
    protected final String parentId;
    /**
     * Id of the active subscription, under which the update handler is registered; null when none
     * is active.
     */
    private String subscriptionId;
    /**
     * A set, so adding a listener already present is rejected and logged as a failure instead of
     * being notified twice.
     */
    private final Set<ListListener<T>> listeners = new android.support.v4.util.ArraySet();
    /**
     * Filled by the subscription's first response and cleared on each subscribe, on removal of the
     * last listener and by clearItems; subclasses can reach it.
     */
    protected final List<T> items = new ArrayList();

    /**
     * Any removal that leaves the set empty, even of a listener never added, drops the cache and
     * ends the subscription; unsubscribe does nothing if none is active.
     */
    public void removeListener(ListListener<T> listener) {
        this.listeners.remove(listener);
        if (this.listeners.isEmpty()) {
            this.items.clear();
            unsubscribe();
        }
    }

    public void addListener(ListListener<T> listener) {
        // Emptiness is checked before the add, since only the move from zero to one listener
        // starts a subscription; later listeners share it.
        boolean isEmpty = this.listeners.isEmpty();
        if (this.listeners.add(listener)) {
            if (isEmpty) {
                subscribe();
                return;
            } else {
                Log.d(LOG_TAG, "subscribe successfully, count={}", this.listeners.size());
                return;
            }
        }
        Log.i(LOG_TAG, "subscribe failed, add listener error!");
    }

    // When nothing is cached, the returned list is filled by the request callback.
    public List<T> getItems() {
        // A synchronized list, because the fetch callback may append to it after it has been
        // returned; this path never writes to the cache.
        final List arrayList = Collections.synchronizedList(new ArrayList());
        if (!this.items.isEmpty()) {
            arrayList.addAll(this.items);
        } else {
            SdkRequest sdkRequest = new SdkRequest("RETRIEVE_LIST");
            sdkRequest.setRequestId(UUID.randomUUID().toString());
            sdkRequest.setObjectId(this.parentId);
            sdkRequest.putData("property", this.propertyName);
            // The subclass hook runs after the standard fields are set, so it can add or override
            // fields; subscribe calls it the same way.
            onBuildRequest(sdkRequest);
            Log.d(LOG_TAG, "retrieve, req={}", sdkRequest);
            this.client.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {
                @Override
                public void onItem(SdkResponse sdkResponse, String id) {
                    if (sdkResponse.isSuccess()) {
                        Collection<JsonWrapper> extractItems = ListSubscription.this.extractItems(sdkResponse);
                        // A response without data or without the property list only logs a warning
                        // and leaves the returned list empty.
                        if (extractItems == null) {
                            Log.w(ListSubscription.LOG_TAG, "retrieve, data is empty! resp={}", sdkResponse);
                            return;
                        }
                        Collection<T> parseItems = ListSubscription.this.parseItems(extractItems);
                        arrayList.addAll(parseItems);
                        Log.d(ListSubscription.LOG_TAG, "retrieve, objects={}", arrayList.toArray());
                        return;
                    }
                    Log.w(ListSubscription.LOG_TAG, "retrieve failed, code={}, msg={}", sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            });
        }
        return arrayList;
    }

    /**
     * Unlike removeListener, drops every listener at once as well as the cache, then ends any
     * subscription.
     */
    protected void clearItems() {
        this.listeners.clear();
        this.items.clear();
        unsubscribe();
    }

    /**
     * Null when the response has no data; otherwise the list stored under the property name, which
     * callers also check for null.
     */
    private Collection<JsonWrapper> extractItems(SdkResponse sdkResponse) {
        JsonWrapper data = sdkResponse.getData();
        if (data == null) {
            return null;
        }
        return data.getObjectList(this.propertyName);
    }

    /**
     * Sorts one pushed list into the three output collections, which the update handler then
     * delivers to listeners.
     */
    protected abstract void diffItems(Collection<JsonWrapper> objects, Collection<T> created, Collection<T> updated, Collection<T> deleted);

    protected void onBuildRequest(SdkRequest sdkRequest) {
    }

    protected abstract Collection<T> parseItems(Collection<JsonWrapper> objects);

    ListSubscription(BinderSdkApi binderSdkApi, String parentId, String propertyName) {
        this.client = binderSdkApi;
        this.parentId = parentId;
        this.propertyName = propertyName;
    }

    private void subscribe() {
        // Clearing first keeps items from an earlier subscription out of the new initial list.
        this.items.clear();
        SdkRequest sdkRequest = new SdkRequest("RETRIEVE_LIST");
        // A fresh id per subscription; the handler is registered under it before the request
        // carrying the same id is sent.
        this.subscriptionId = UUID.randomUUID().toString();
        this.client.loadItem(this.subscriptionId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String id) {
                Log.d(ListSubscription.LOG_TAG, "subscribe execute, resp={}", sdkResponse);
                if (sdkResponse.isSuccess()) {
                    Collection<JsonWrapper> extractItems = ListSubscription.this.extractItems(sdkResponse);
                    if (extractItems == null) {
                        Log.w(ListSubscription.LOG_TAG, "subscribe, data is empty! resp={}", sdkResponse);
                        return;
                    } else {
                        ListSubscription.this.items.addAll(ListSubscription.this.parseItems(extractItems));
                        Log.d(ListSubscription.LOG_TAG, "subscribe execute, objects={}", ListSubscription.this.items.toArray());
                        return;
                    }
                }
                Log.w(ListSubscription.LOG_TAG, "subscribe execute failed, code={}, msg={}", sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
            }

            @Override
            public void onItemUpdated(SdkResponse sdkResponse, String id) {
                if (!sdkResponse.isSuccess()) {
                    Log.w(ListSubscription.LOG_TAG, "subscribe update failed, code={}, msg={}", sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    return;
                }
                JsonWrapper data = sdkResponse.getData();
                if (data == null) {
                    Log.w(ListSubscription.LOG_TAG, "subscribe update, no data content!");
                    return;
                }
                Collection<JsonWrapper> objectList = data.getObjectList(ListSubscription.this.propertyName);
                if (objectList == null) {
                    Log.w(ListSubscription.LOG_TAG, "subscribe update, no {} content!", ListSubscription.this.propertyName);
                    return;
                }
                ArrayList created = new ArrayList();
                ArrayList updated = new ArrayList();
                ArrayList deleted = new ArrayList();
                ListSubscription.this.diffItems(objectList, created, updated, deleted);
                // Listeners are iterated from a copy, so one added or removed inside a callback
                // does not change this round. Batches go out deleted first, then updated, then
                // created, and an empty batch is skipped.
                android.support.v4.util.ArraySet listenersSnapshot = new android.support.v4.util.ArraySet(ListSubscription.this.listeners);
                if (!deleted.isEmpty()) {
                    Iterator it = listenersSnapshot.iterator();
                    while (it.hasNext()) {
                        ((ListListener) it.next()).onItemsDeleted(deleted);
                    }
                    Log.d(ListSubscription.LOG_TAG, "subscribe update, deleted={}", deleted.toArray());
                }
                if (!updated.isEmpty()) {
                    Iterator it2 = listenersSnapshot.iterator();
                    while (it2.hasNext()) {
                        ((ListListener) it2.next()).onItemsUpdated(updated);
                    }
                    Log.d(ListSubscription.LOG_TAG, "subscribe update, updated={}", updated.toArray());
                }
                if (!created.isEmpty()) {
                    Iterator it3 = listenersSnapshot.iterator();
                    while (it3.hasNext()) {
                        ((ListListener) it3.next()).onItemsCreated(created);
                    }
                    Log.d(ListSubscription.LOG_TAG, "subscribe update, created={}", created.toArray());
                }
            }
        });
        sdkRequest.setRequestId(this.subscriptionId);
        sdkRequest.setObjectId(this.parentId);
        sdkRequest.putData("property", this.propertyName);
        // Only this request is flagged as a subscription; the one-time fetch in getItems is not.
        sdkRequest.setSubscribe(true);
        onBuildRequest(sdkRequest);
        Log.d(LOG_TAG, "subscribe, req={}", sdkRequest);
        this.client.send(sdkRequest);
    }

    private void unsubscribe() {
        // The id is cleared after unregistering, so repeated calls do nothing.
        if (!TextUtils.isEmpty(this.subscriptionId)) {
            this.client.unregister(this.subscriptionId);
            this.subscriptionId = null;
        }
    }
}
