/*
 * Follows one board subscription started by GeneralFeedCache.subscribeBoard and holds the caller's
 * callback for it. On every online change, whatever the flag's value, it reuses or creates the
 * board's pager, wiring new ones to FeedListenerDispatcher, then loads archived binders and the
 * first 30 feeds for PageCallback. Subscription errors go straight to the callback.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderRepository2;
import com.belrazo.binder.service.BoardFeedManager;
import com.belrazo.binder.service.Callback;

class SubscribeCallback extends BinderApi.BinderListenerAdapter {

    final GeneralFeedCache feedCache;
    final Binder2 binder;
    final Callback callback;

    SubscribeCallback(GeneralFeedCache feedCache, Binder2 binder, Callback callback) {
        this.feedCache = feedCache;
        this.binder = binder;
        this.callback = callback;
    }

    @Override
    public void onError2(int errorCode, String errorDescription) {
        if (callback != null) {
            callback.onError(errorCode, errorDescription);
        }
    }

    @Override
    public void onOnlineChanged(boolean online) {
        BinderRepository2 repository = feedCache.pagers.get(binder.getObjectId());
        if (repository == null) {
            repository = new BoardFeedManager();
            repository.setBinderListener(binder, new FeedListenerDispatcher(this));
        }
        repository.loadArchivedBinders(null);
        repository.loadBindersPaged(0L, 30, null, new PageCallback(this));
        // Storing after the loads start means fetchBoardFeeds finds the pager only once it is
        // already loading.
        feedCache.pagers.put(binder.getObjectId(), repository);
    }
}
