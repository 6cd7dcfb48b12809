/*
 * Bridges one board's feed pager to the cache's listeners: each added, updated or removed batch
 * the pager reports is passed, as the same list, to every FeedListener currently in listeners2 of
 * the cache reached through the SubscribeCallback given at construction.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.service.BinderRepository2;

import java.util.List;

class FeedListenerDispatcher extends BinderRepository2.NoOpBinderListener {
    final SubscribeCallback subscribeCallback;

    FeedListenerDispatcher(SubscribeCallback callback) {
        this.subscribeCallback = callback;
    }

    @Override
    public void onBindersAdded(List<Feed> items) {
        for (GeneralFeedCache.FeedListener listener : subscribeCallback.feedCache.listeners2) {
            listener.onFeedsUpdated(items);
        }
    }

    @Override
    public void onBindersUpdated(List<Feed> items) {
        for (GeneralFeedCache.FeedListener listener : subscribeCallback.feedCache.listeners2) {
            listener.onFeedsAdded(items);
        }
    }

    @Override
    public void onBindersRemoved(List<Feed> items) {
        for (GeneralFeedCache.FeedListener listener : subscribeCallback.feedCache.listeners2) {
            listener.onFeedsRemoved(items);
        }
    }
}
