/*
 * Turns one board's binder subscription into a feed load for SubscriptionBoardList. Errors go
 * straight to the caller's callback. Each online change loads archived items and then the first
 * page of feeds, which FeedCallback hands back. The board's pager is then stored in the owner's
 * feedPagers.
 */
package com.belrazo.core;

import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderRepository2;
import com.belrazo.binder.service.BoardFeedManager;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.Binder2;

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
        // The board's pager is created on the first online change and reused on later ones.
        BinderRepository2 pager = this.owner.feedPagers.get(this.binder.getObjectId());
        if (pager == null) {
            pager = new BoardFeedManager();
            pager.setBinderListener(this.binder, new FeedNotifier(this));
        }
        pager.loadArchivedBinders(null);
        // Every online change asks again from offset 0 with a page size of 30, so the first page
        // is reloaded each time.
        pager.loadBindersPaged(Long.valueOf(0L), 30, null, new FeedCallback(this));
        // With the pager stored, fetchBoardFeeds can page this board directly on later calls
        // instead of subscribing again.
        this.owner.feedPagers.put(this.binder.getObjectId(), pager);
    }
}
