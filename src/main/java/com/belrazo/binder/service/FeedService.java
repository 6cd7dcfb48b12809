/*
 * Declares feed access: a subscription yielding Feed lists, saving a feed and watching the feeds
 * under a parent entity. Changes are reported as added, updated and removed batches.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

public interface FeedService {

    void subscribe(Callback<List<Feed>> callback);
    void saveEntity(Feed feed, Callback<Void> callback);
    <T extends EntityBase> void  subscribeEntity(T parent, EntityListCallback listener);
    void cleanup();

    interface EntityListCallback {
        void onEntitiesAdded(List<Feed> list);
        void onEntitiesUpdated(List<Feed> list);
        void onEntitiesRemoved(List<Feed> list);
    }
}
