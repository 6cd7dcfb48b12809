/*
 * Answers the caller held by a SubscribeCallback with the pager's feeds reduced by
 * GeneralFeedCache.filterGeneralFeeds, and passes errors on unchanged; when that caller's callback
 * is null both events are ignored.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.service.Callback;

import java.util.Collection;

class PageCallback implements Callback<Collection<Feed>> {
    final SubscribeCallback subscribeCallback;

    PageCallback(SubscribeCallback subscribeCallback) {
        this.subscribeCallback = subscribeCallback;
    }

    @Override
    public void onCompleted(Collection<Feed> feeds) {
        if (subscribeCallback.callback != null) {
            subscribeCallback.callback.onCompleted(subscribeCallback.feedCache.filterGeneralFeeds(feeds));
        }
    }

    @Override
    public void onError(int errorCode, String errorDescription) {
        if (subscribeCallback.callback != null) {
            subscribeCallback.callback.onError(errorCode, errorDescription);
        }
    }
}
