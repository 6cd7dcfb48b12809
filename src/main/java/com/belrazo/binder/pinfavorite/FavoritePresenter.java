/*
 * Presenter contract for a favorites list bound to an entity, adding removal of a favorite and
 * opening a feed.
 */
package com.belrazo.binder.pinfavorite;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;

public interface FavoritePresenter extends Presenter<FavoriteListView, EntityBase> {
    void unfavorite(Feed data);
    void jumpToFeed(Feed feed);
}
