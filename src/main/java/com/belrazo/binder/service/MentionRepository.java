/*
 * Declares mention access: a one-shot fetch of mention feeds, a watch on an entity that reports
 * added, removed and updated mentions to a listener, and cleanup.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

public interface MentionRepository {
    void fetchMentions(Callback<List<Feed>> callback);
    void cleanup();
    <T extends EntityBase> void watchMentions(T entity, MentionListener listener);

    interface MentionListener {
        void onMentionsAdded(List<Feed> mentions);
        void onMentionsRemoved(List<Feed> mentions);
        void onMentionsUpdated(List<Feed> mentions);
    }
}
