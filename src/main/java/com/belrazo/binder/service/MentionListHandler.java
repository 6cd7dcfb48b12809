/*
 * Turns SDK responses that list mentions under mentionmes into Feed objects for the
 * MentionFeedBase hooks. handleRetrieveResponse answers a full retrieve through a callback.
 * handleUpdate applies pushed ADD, UPDATE and DELETE entries and informs the inherited listener.
 * Both share the inherited entities map keyed by id, so one mention id keeps mapping to one Feed,
 * and each new Feed takes its object id from the inherited entity.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.model.SdkResponse.ResponseStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MentionListHandler extends MentionFeedBase {
    private static final String TAG2 = "u";

    @Override
    protected void handleRetrieveResponse(SdkResponse response, Callback<List<Feed>> callback) {
        // A null response is only logged, and the callback is never invoked.
        if (response == null) {
            Log.w(TAG2, "no response");
            return;
        }

        if (response.getStatus() == ResponseStatus.SUCCESS) {
            List<Feed> result = new ArrayList<>();
            JsonWrapper data = response.getData();
            // A missing data node or mention list gives an empty result, not an error.
            List<JsonWrapper> mentionmes = data != null ? data.getObjectList("mentionmes") : null;
            if (mentionmes != null && !mentionmes.isEmpty()) {
                for (JsonWrapper json: mentionmes) {
                    String id = json.getString("id");
                    // Cached Feeds are reused as they are, and a new one is cached before it is
                    // returned. For example, a list with m1 and m2 where m1 is cached returns the
                    // old m1 and a new m2, and grows the map by one.
                    Feed entity = entities.get(id);
                    if (entity == null) {
                        entity = new Feed();
                        entity.setObjectId(this.entity.getObjectId());
                        entity.setEntityId(id);
                        entities.put(id, entity);
                    }
                    result.add(entity);
                }
            }
            if (callback != null) callback.onCompleted(result);
        } else {
            if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    @Override
    protected void handleUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG2, "no response");
            return;
        }

        if (response.getStatus() == ResponseStatus.SUCCESS) {
            // Each group is created only when an entry lands in it, so unused groups stay null and
            // are null-checked before dispatch.
            List<Feed> added = null;
            List<Feed> updated = null;
            List<Feed> removed = null;

            JsonWrapper data = response.getData();
            List<JsonWrapper> mentionmes = data != null ? data.getObjectList("mentionmes") : null;
            if (mentionmes != null && !mentionmes.isEmpty()) {
                for (JsonWrapper json : mentionmes) {
                    String id = json.getString("id");
                    String operation = json.getString("operation");
                    if ("ADD".equals(operation)) {
                        Feed entity = entities.get(id);
                        if (entity == null) {
                            entity = new Feed();
                            entity.setObjectId(this.entity.getObjectId());
                            entity.setEntityId(id);
                            entities.put(id, entity);
                        }
                        if (added == null) {
                            added = new ArrayList<>();
                        }
                        added.add(entity);
                    } else if ("UPDATE".equals(operation)) {
                        Feed entity = entities.get(id);
                        // An UPDATE only reports a cached Feed and changes nothing on it; unknown
                        // ids are dropped.
                        if (entity != null) {
                            if (updated == null) {
                                updated = new ArrayList<>();
                            }
                            updated.add(entity);
                        }
                    } else if ("DELETE".equals(operation)) {
                        // Taking the Feed from remove drops it from the map, and it is reported
                        // only if it was cached.
                        Feed entity = entities.remove(id);
                        if (entity != null) {
                            if (removed == null) {
                                removed = new ArrayList<>();
                            }
                            removed.add(entity);
                        }
                    }
                }
            }

            // Each non-empty group gives one listener call. Entries with other operations, and
            // non-SUCCESS responses, change nothing, while the map still changes when no listener
            // is set.
            if (listener != null) {
                if (added != null && !added.isEmpty()) {
                    listener.onMentionsUpdated(added);
                }
                if (updated != null && !updated.isEmpty()) {
                    listener.onMentionsAdded(updated);
                }
                if (removed != null && !removed.isEmpty()) {
                    listener.onMentionsRemoved(removed);
                }
            }
        }
    }
}
