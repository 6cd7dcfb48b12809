/*
 * Tracks the current user's timeline binders and pushes changes to registered InviteeListener
 * objects. Adding the first listener starts one subscribing RETRIEVE_TIMELINE_V1 request. Its
 * initial answer fills the binders set, and later update pushes are diffed against that set. The
 * differences are reported to listeners as removed, updated and created lists, in that order.
 * Removing the last listener, or calling reset, clears the set and unregisters the request id.
 * getBinders returns the cached set when it has content and otherwise sends a one-off request.
 */
package com.belrazo.core;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.InviteeRepository;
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

/**
 * Handle recent conversation related business
 *
 */
final class ConversationSource {
    private static final String TAG = "r"; /* logging TAG */


    /**
     * ArraySet keeps each listener once, and its size decides when the subscription starts and
     * stops.
     */
    private final Set<InviteeRepository.InviteeListener> listeners = new ArraySet<>();
    /**
     * The binder cache is shared by the subscription callbacks and getBinders; its membership
     * tests rely on UserBinder equality.
     */
    private final Set<UserBinder> binders = new ArraySet<>();
    /**
     * This holds the id of the active subscription, or null when none is registered.
     */
    private String requestId;
    private final BinderSdkApi client;

    ConversationSource(BinderSdkApi client) {
        this.client = client;
    }

    private void subscribe() {

        // The cache starts empty so that the first response rebuilds it.
        binders.clear();
        SdkRequest request = new SdkRequest("RETRIEVE_TIMELINE_V1");
        requestId = UUID.randomUUID().toString();
        // The callback is registered under the new id before send is called for the request
        // carrying that id.
        client.loadItem(requestId, new BinderSdkApi.ItemUpdateCallback() {

            @Override
            public void onItemUpdated(SdkResponse resp, String origReqId) {

                // Failed updates, updates with no data and updates with no boards list are logged
                // and dropped, leaving the cache unchanged.
                if (!resp.isSuccess()) {
                    Log.w(TAG, "subscribe update failed, code={}, msg={}", resp.getErrorCode(), resp.getErrorDescription());
                    return;
                }

                JsonWrapper root = resp.getData();
                if (root == null) {
                    Log.w(TAG, "subscribe update, no response content!");
                    return;
                }

                List<JsonWrapper> boards = root.getObjectList("boards");
                if (boards == null) {
                    Log.w(TAG, "subscribe update, no binders data!");
                    return;
                }

                final List<UserBinder> created = new ArrayList<>();
                final List<UserBinder> updated = new ArrayList<>();
                final List<UserBinder> deleted = new ArrayList<>();

                for (JsonWrapper wrap : boards) {

                    String id = wrap.getString("id");
                    // Only the id is read from update entries, so binders created here have no
                    // board ids, unlike those built by parseBinders.
                    UserBinder binder = new UserBinder(client.getUserId(), id);
                    // Entries for which isMeet is true are skipped entirely, so they never enter
                    // the cache or reach listeners.
                    if (binder.isMeet()) {
                        continue;
                    }

                    boolean contained = binders.contains(binder);

                    String opt = wrap.getString("operation");
                    // ADD or UPDATE of a cached binder reports it as updated. ADD or UPDATE of an
                    // unknown binder adds it to the cache and reports it as created. DELETE of an
                    // unknown binder, and any other operation, is ignored.
                    if ("ADD".equals(opt) || "UPDATE".equals(opt)) {

                        if (contained) {
                            updated.add(binder);
                        } else {
                            binders.add(binder);
                            created.add(binder);
                        }

                    } else if ("DELETE".equals(opt)) {

                        if (contained) {
                            binders.remove(binder);
                            deleted.add(binder);
                        }
                    }
                }

                // Each category is sent to every listener only when it is non-empty: deletions
                // first, then updates, then creations.
                if (!deleted.isEmpty()) {
                    for (InviteeRepository.InviteeListener listener : listeners) {
                        listener.onInviteesRemoved2(deleted);
                    }
                    Log.d(TAG, "subscribe update, deleted={}", deleted.toArray());
                }

                if (!updated.isEmpty()) {
                    for (InviteeRepository.InviteeListener listener : listeners) {
                        listener.onInviteesUpdated(updated);
                    }
                    Log.d(TAG, "subscribe update, updated={}", updated.toArray());
                }

                if (!created.isEmpty()) {
                    for (InviteeRepository.InviteeListener listener : listeners) {
                        listener.onInviteesLoaded2(created);
                    }
                    Log.d(TAG, "subscribe update, created={}", created.toArray());
                }
            }

            @Override
            public void onItem(SdkResponse sdkResp, String origReqId) {
                Log.d(TAG, "subscribe execute, resp={}", sdkResp);
                if (sdkResp.isSuccess()) {
                    // The initial result is merged into the cache. A failed response leaves the
                    // cache empty.
                    binders.addAll(parseBinders(sdkResp.getData()));
                    Log.d(TAG, "subscribe execute, binders={}", binders.toArray());
                } else {
                    Log.w(TAG, "subscribe execute failed, code={}, msg={}", sdkResp.getErrorCode(), sdkResp.getErrorDescription());
                }
            }
        });

        request.setRequestId(requestId);
        // The subscription targets the current user's own timeline and uses the except_meet
        // filter.
        request.setObjectId(client.getUserId());
        request.setSubscribe(true);
        request.addFilter("except_meet");
        Log.d(TAG, "subscribe, req={}", request);
        client.send(request);
    }

    private void unsubscribe() {
        // This does nothing when no subscription is active, so calling it more than once has no
        // further effect.
        if (!TextUtils.isEmpty(requestId)) {
            client.unregister(requestId);
            requestId = null;
        }
    }

    void removeListener(InviteeRepository.InviteeListener listener) {
        listeners.remove(listener);
        // When the set becomes empty, the cache is dropped and the subscription ends. This also
        // runs if a listener that was never added is removed while the set is empty.
        if (listeners.isEmpty()) {
            binders.clear();
            unsubscribe();
        }
    }

    void addListener(InviteeRepository.InviteeListener listener) {
        // Checked before adding, so only the change from zero to one listener starts a
        // subscription.
        boolean running = !listeners.isEmpty();
        // A listener that is already present is logged and rejected, and no second subscription is
        // started.
        if (!listeners.add(listener)) {
            Log.i(TAG, "subscribe failed, add listener error!");
            return;
        }
        if (running) {
            Log.d(TAG, "subscribe successfully, count={}", listeners.size());
        } else {
            subscribe();
        }
    }

    Collection<UserBinder> getBinders() {
        // A new set is built on each call, so callers can change it without touching the cache.
        final Collection<UserBinder> result = new ArraySet<>();
        if (!binders.isEmpty()) {
            result.addAll(binders);
        } else {
            // For an empty cache, a non-subscribing request with the same type, object and filter
            // is sent. Its results are added to result from the callback and reach the caller only
            // through this returned set.
            SdkRequest req = new SdkRequest("RETRIEVE_TIMELINE_V1");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(client.getUserId());
            req.addFilter("except_meet");

            Log.d(TAG, "retrieve, req={}", req);

            client.sendRequest(req, new BinderSdkApi.ItemCallback() {
                @Override
                public void onItem(SdkResponse sdkResp, String origReqId) {
                    if (sdkResp.isSuccess()) {
                        result.addAll(parseBinders(sdkResp.getData()));
                        Log.d(TAG, "retrieve, binders={}", binders.toArray());
                    } else {
                        Log.w(TAG, "retrieve failed, code={}, msg={}", sdkResp.getErrorCode(), sdkResp.getErrorDescription());
                    }
                }
            });
        }
        return result;
    }

    /**
     * Drops every listener and the cache and ends any subscription, so a later addListener starts
     * over.
     */
    void reset() {
        listeners.clear();
        binders.clear();
        unsubscribe();
    }

    private Collection<UserBinder> parseBinders(JsonWrapper root) {
        // The local set shadows the field, so parsing never touches the cache. A null root or a
        // missing boards list gives an empty set.
        Collection<UserBinder> binders = new ArraySet<>();
        if (root != null) {
            List<JsonWrapper> boards = root.getObjectList("boards");
            if (boards != null) {
                for (JsonWrapper wrap : boards) {
                    String id = wrap.getString("id");
                    // board_id becomes the inner board id and real_board_id becomes the board id.
                    String pId = wrap.getString("board_id");
                    String bId = wrap.getString("real_board_id");

                    UserBinder binder = new UserBinder(client.getUserId(), id);
                    binder.setBoardId(bId);
                    binder.setInnerBoardId(pId);

                    binders.add(binder);
                }
            }
        }
        return binders;
    }
}
