/*
 * Relays change events from one board's feed pager to the FeedListeners registered on the owning
 * SubscriptionBoardList, which it reaches through the BoardFetchCallback that created it. Each of
 * the three pager callbacks walks the owner's shared feedListeners set. It passes the same feed
 * list, without quick-link filtering, to one FeedListener method on every listener. clearItems
 * empties that set, after which events reach no one.
 */
package com.belrazo.core;

import com.belrazo.binder.service.BinderRepository2;
import com.belrazo.binder.model.entity.Feed;

import java.util.Iterator;
import java.util.List;

class FeedNotifier extends BinderRepository2.NoOpBinderListener {
    final BoardFetchCallback boardFetchCallback;

    FeedNotifier(BoardFetchCallback boardFetchCallback) {
        this.boardFetchCallback = boardFetchCallback;
    }

    @Override
    public void onBindersAdded(List<Feed> binders) {
        Iterator listenerIterator = this.boardFetchCallback.owner.feedListeners.iterator();

        while (listenerIterator.hasNext()) {
            SubscriptionBoardList.FeedListener l = (SubscriptionBoardList.FeedListener) listenerIterator.next();
            l.onFeedsRemoved(binders);
        }

    }

    @Override
    public void onBindersUpdated(List<Feed> binders) {
        Iterator listenerIterator = this.boardFetchCallback.owner.feedListeners.iterator();

        while (listenerIterator.hasNext()) {
            SubscriptionBoardList.FeedListener l = (SubscriptionBoardList.FeedListener) listenerIterator.next();
            l.onFeedsAdded(binders);
        }

    }

    @Override
    public void onBindersRemoved(List<Feed> binders) {
        Iterator listenerIterator = this.boardFetchCallback.owner.feedListeners.iterator();

        while (listenerIterator.hasNext()) {
            SubscriptionBoardList.FeedListener l = (SubscriptionBoardList.FeedListener) listenerIterator.next();
            l.onFeedsUpdated(binders);
        }

    }
}
