/*
 * Receives a board pager's page of feeds and passes only the quick-link feeds, as filtered by the
 * owning SubscriptionBoardList, to the caller's callback. Errors pass through unchanged, and with
 * a null callback both results are dropped.
 */
package com.belrazo.core;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.Feed;

import java.util.Collection;

class FeedCallback implements Callback<Collection<Feed>> {
    final BoardFetchCallback boardFetchCallback;

    FeedCallback(BoardFetchCallback boardFetchCallback) {
        this.boardFetchCallback = boardFetchCallback;
    }

    @Override
    public void onCompleted(Collection<Feed> feeds) {
        if (this.boardFetchCallback.callback != null) {
            this.boardFetchCallback.callback.onCompleted(this.boardFetchCallback.owner.filterQuickLinks(feeds));
        }

    }

    @Override
    public void onError(int errCode, String errMessage) {
        if (this.boardFetchCallback.callback != null) {
            this.boardFetchCallback.callback.onError(errCode, errMessage);
        }

    }
}
