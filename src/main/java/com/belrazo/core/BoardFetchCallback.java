package com.belrazo.core;

import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderRepository2;
import com.belrazo.binder.service.BoardFeedManager;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.Binder2;

/**
 * Session listener for one board feed fetch. Failures go to the caller; going online creates and
 * registers the feed pager.
 */
class BoardFetchCallback extends BinderApi.BinderListenerAdapter {
    final SubscriptionBoardList owner;
    final Binder2 binder;
    final Callback callback;

    BoardFetchCallback(SubscriptionBoardList owner, Binder2 binder, Callback callback) {
        this.owner = owner;
        this.binder = binder;
        this.callback = callback;
    }

    @Override
    public void onError2(int errCode, String errMessage) {
        if (this.callback != null) {
            this.callback.onError(errCode, errMessage);
        }

    }

    @Override
    public void onOnlineChanged(boolean online) {
        // A new pager is created on every online change and replaces any earlier entry in
        // feedPagers, without cleaning the old one up.
        BinderRepository2 pager = new BoardFeedManager();
        pager.setBinderListener(this.binder, new FeedNotifier(this));
        pager.loadArchivedBinders(null);
        // Loads the first page of 30 feeds, reported through FeedCallback filtered to quick links.
        pager.loadBindersPaged(Long.valueOf(0L), 30, null, new FeedCallback(this));
        this.owner.feedPagers.put(this.binder.getObjectId(), pager);
    }
}
