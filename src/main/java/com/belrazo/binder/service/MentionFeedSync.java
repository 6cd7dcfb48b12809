/*
 * Turns SDK replies that list mentions into Feed objects, one per entry, identified by the entry's
 * binder ID and that binder's last_feed value read through binderSdk. handleRetrieveResponse
 * returns the Feeds of a full list through the callback. handleUpdate sorts ADD, UPDATE and DELETE
 * entries into lists for the listener. Both use the entities map, keyed by binder ID followed by
 * feed ID, and the cache map from binder ID to the feed ID of the Feed last created for it; DELETE
 * relies on cache to find what to remove.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MentionFeedSync extends MentionFeedBase {
    private static final String TAG = "z1";

    @Override
    protected void handleRetrieveResponse(SdkResponse response, Callback<List<Feed>> callback) {
        // A null response returns without calling the callback, so a caller waiting on it gets
        // neither a result nor an error.
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<Feed> feeds = new ArrayList<>();
            JsonWrapper json = response.getData();
            if (json != null) {
                List<JsonWrapper> unreadFeeds = json.getObjectList("mentionmes");
                if (unreadFeeds != null && !unreadFeeds.isEmpty()) {
                    for (JsonWrapper wrapper : unreadFeeds) {
                        String binderId = wrapper.getString("id");
                        String feedId = binderSdk.getStringValue(binderId, "", "last_feed");
                        Feed feed = entities.get(binderId + feedId);
                        if (feed == null) {
                            feed = new Feed();
                            feed.setObjectId(binderId);
                            feed.setEntityId(feedId);
                            entities.put(binderId + feedId, feed);
                            cache.put(binderId, feedId);
                        }

                        feeds.add(feed);
                    }
                }
            }

            // On success the callback gets only this reply's feeds, or an empty list when data or
            // mentionmes is missing. Feeds cached earlier but absent here are not included.
            if (callback != null) callback.onCompleted(feeds);
        } else {
            if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Null and non-success responses change nothing and notify nobody. Otherwise the lists are
     * built lazily and sent in the order added, updated, removed, each only if it is non-empty.
     */
    @Override
    protected void handleUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<Feed> added = null;
            List<Feed> updated = null;
            List<Feed> removed = null;
            JsonWrapper json = response.getData();
            if (json != null) {
                List<JsonWrapper> unreadFeeds = json.getObjectList("mentionmes");
                if (unreadFeeds != null && !unreadFeeds.isEmpty()) {
                    for (JsonWrapper wrapper : unreadFeeds) {
                        String binderId = wrapper.getString("id");
                        String feedId = binderSdk.getStringValue(binderId, "", "last_feed");
                        String opType = wrapper.getString("operation");
                        if ("ADD".equals(opType)) {
                            Feed feed = entities.get(binderId + feedId);
                            if (feed == null) {
                                feed = new Feed();
                                feed.setObjectId(binderId);
                                feed.setEntityId(feedId);
                                entities.put(binderId + feedId, feed);
                                cache.put(binderId, feedId);
                            }
                            if (added == null) added = new ArrayList<>();

                            added.add(feed);
                        } else if ("UPDATE".equals(opType)) {
                            // The lookup uses the current last_feed. Example: when a binder's last
                            // feed moves from f1 to f2, key b1f2 misses, so a new Feed is stored
                            // and cache moves to f2, while b1f1 stays in entities.
                            Feed feed = entities.get(binderId + feedId);
                            if (feed == null) {
                                feed = new Feed();
                                feed.setObjectId(binderId);
                                feed.setEntityId(feedId);
                                entities.put(binderId + feedId, feed);
                                cache.put(binderId, feedId);
                            }
                            if (updated == null) updated = new ArrayList<>();

                            updated.add(feed);
                        } else if ("DELETE".equals(opType)) {
                            // the entity key uses the feed id cached for this binder
                            String cachedFeedId = cache.remove(binderId);
                            // A binder with no cached feed ID is skipped and not reported as
                            // removed.
                            if (StringUtils.isEmpty(cachedFeedId)) {
                                continue;
                            }

                            Feed feed = entities.remove(binderId + cachedFeedId);
                            // If the cached key has no entity, a Feed under the current last_feed
                            // is built, stored in both maps and still reported as removed.
                            if (feed == null) {
                                feed = new Feed();
                                feed.setObjectId(binderId);
                                feed.setEntityId(feedId);
                                entities.put(binderId + feedId, feed);
                                cache.put(binderId, feedId);
                            }
                            if (removed == null) removed = new ArrayList<>();

                            removed.add(feed);
                        }
                    }
                }
            }

            if (listener != null) {
                if (added != null && !added.isEmpty()) {
                    listener.onMentionsAdded(added);
                }

                if (updated != null && !updated.isEmpty()) {
                    listener.onMentionsUpdated(updated);
                }

                if (removed != null && !removed.isEmpty()) {
                    listener.onMentionsRemoved(removed);
                }
            }
        }
    }
}
