/*
 * Base class for a live subscription to an entity's "favorites" list through the SDK. The caller
 * calls subscribeEntity first to set the entity and listener, then subscribe. subscribe registers
 * a fresh request id with loadItem and sends a subscribed RETRIEVE_LIST request under that id.
 * Responses are split between two abstract handlers that subclasses supply. At most one
 * subscription is held: cancelSubscription unregisters the previous id before a new one is made,
 * and cleanup empties both protected maps and cancels as well.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class AbstractFavoriteRequest implements FeedService {
    private static final String TAG = "c";

    /**
     * Looked up from SdkHolder once, when the instance is created.
     */
    protected BinderSdkApi binderSdk = SdkHolder.getSdk();

    protected EntityBase entity;
    protected FeedService.EntityListCallback listener;

    /**
     * Nothing in this class writes to these maps; they are only emptied, by cleanup.
     */
    protected Map<String, Feed> entitiesById = new HashMap<>();
    protected Map<String, String> valuesByKey = new HashMap<>();

    /**
     * Serves both as the loadItem key and as the request id, so that responses reach the callbacks
     * made in subscribe; null when no subscription is live.
     */
    private String pendingRequestId;

    public AbstractFavoriteRequest() {
    }

    @Override
    public <T extends EntityBase> void subscribeEntity(T entity, FeedService.EntityListCallback callback) {
        this.entity = entity;
        this.listener = callback;
    }

    @Override
    public void cleanup() {
        if (entitiesById != null) {
            entitiesById.clear();
        }

        if (valuesByKey != null) {
            valuesByKey.clear();
        }

        cancelSubscription();
    }

    @Override
    public void subscribe(final Callback<List<Feed>> callback) {
        // Without an earlier subscribeEntity, nothing is sent and callback is never called.
        if (entity == null) {
            Log.w(TAG, "subscribe(), no entity!");
            return;
        }

        cancelSubscription();

        SdkRequest request = new SdkRequest("RETRIEVE_LIST");

        pendingRequestId = UUID.randomUUID().toString();
        // onItem responses go to handleFeedsUpdate, while onItemUpdated responses go to
        // handleRetrieveFeedsResponse together with the caller's callback.
        BinderSdkApi.ItemUpdateCallback tmp = new BinderSdkApi.ItemUpdateCallback() {

            @Override
            public void onItem(SdkResponse response, String itemId) {
                handleFeedsUpdate(response);

            }

            @Override
            public void onItemUpdated(SdkResponse response, String itemId) {
                handleRetrieveFeedsResponse(response, callback);
            }
        };
        // Registered before send, so a response that arrives right after send already has a
        // handler.
        binderSdk.loadItem(pendingRequestId, tmp);

        // send 'Get' request to load data

        request.setRequestId(pendingRequestId);
        request.setObjectId(entity.getObjectId());
        request.setSubscribe(true); // both get and update request
        request.putData("property", "favorites");
        Log.i(TAG, "retrieveMentionFeeds(), req={}", request);

        binderSdk.send(request);
    }

    @Override
    public void saveEntity(Feed feed, Callback<Void> callback) {
        Log.i(TAG, "unfavoriteFeed()");
        new BoardFeedManager().setBinderLocked(feed, false, callback);
    }

    /**
     * An empty or null id means there is no subscription, so a second call does nothing.
     */
    private void cancelSubscription() {
        if (!StringUtils.isEmpty(pendingRequestId)) {
            binderSdk.unregister(pendingRequestId);
            pendingRequestId = null;
        }
    }

    protected abstract void handleFeedsUpdate(final SdkResponse response);

    protected abstract void handleRetrieveFeedsResponse(final SdkResponse response,
                                                        final Callback<List<Feed>> callback);
}
