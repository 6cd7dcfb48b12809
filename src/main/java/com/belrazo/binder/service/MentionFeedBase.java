/*
 * Base for mention feeds, which subscribes through the SDK to the "mentionmes" list of one watched
 * entity and leaves response parsing to subclasses. watchMentions must be called first to set the
 * entity and listener; fetchMentions then starts a subscription. Each retrieve first drops the
 * previous subscription, so at most one request id is registered at a time. cleanup clears both
 * maps and unregisters that id.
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

public abstract class MentionFeedBase implements MentionRepository {
    private static final String TAG = "d";
    protected BinderSdkApi binderSdk;
    protected Map<String,Feed> entities = new HashMap<>();
    protected MentionRepository.MentionListener listener;
    protected EntityBase entity;
    protected Map<String, String> cache = new HashMap<>();
    /**
     * Id of the active subscription, or null when none is registered.
     */
    private String requestId;

    public MentionFeedBase() {
        binderSdk = SdkHolder.getSdk();
    }

    @Override
    public <T extends EntityBase> void watchMentions(T entity, MentionListener listener) {
        this.entity = entity;
        this.listener = listener;
    }

    @Override
    public void cleanup() {
        if (entities != null) {
            entities.clear();
        }
        if (cache != null) {
            cache.clear();
        }
        unsubscribe();
    }

    @Override
    public void fetchMentions(Callback<List<Feed>> callback) {
        retrieveMentionFeeds(callback, true);
    }

    /**
     * Without a watched entity this only logs, and the callback is never called.
     */
    public void retrieveMentionFeeds(final Callback<List<Feed>> callback, boolean initAll) {
        if (entity == null) {
            Log.w(TAG, "subscribe(), no entity!");
            return;
        }
        unsubscribe();
        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();
        // The handler is registered under the id before the request goes out. onItemUpdated routes
        // to the retrieve handler with the callback, and onItem routes to the update handler
        // without it.
        binderSdk.loadItem(requestId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                handleUpdate(sdkResponse);
            }

            @Override
            public void onItemUpdated(SdkResponse sdkResponse, String s) {
                handleRetrieveResponse(sdkResponse, callback);
            }
        });
        request.setRequestId(requestId);
        request.setObjectId(entity.getObjectId());
        request.setSubscribe(true);
        request.putData("property", "mentionmes");
        // fetchMentions always passes true here.
        request.putOption("is_initall_mentiones", initAll);
        Log.i(TAG,"retrieveMentionFeeds(), req={}", request);
        binderSdk.send(request);
    }

    private void unsubscribe() {
        // The id is cleared after unregistering, so repeated calls from cleanup and retrieve do
        // nothing more.
        if (!StringUtils.isEmpty(requestId)) {
            binderSdk.unregister(requestId);
            requestId = null;
        }
    }

    protected abstract void handleUpdate(SdkResponse sdkResponse);

    protected abstract void handleRetrieveResponse(SdkResponse sdkResponse, Callback<List<Feed>> callback);

}
