/*
 * Turns the favorites listed in SDK responses into Feed objects, one per favorite user id, each
 * paired with the key the SDK stores for that id under last_feed. Two inherited maps hold the
 * state: entitiesById, keyed by user id joined to the last-feed key, and valuesByKey, which maps
 * user id to the key used when the entry was made. A retrieve response yields a list for the
 * callback. Update pushes apply ADD, UPDATE and DELETE operations and notify the listener of
 * added, updated and removed entries, in that order.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListManager extends AbstractFavoriteRequest {

    private final static String TAG = AbstractFavoriteRequest.class.getSimpleName();

    @Override
    protected void handleRetrieveFeedsResponse(SdkResponse response, Callback<List<Feed>> callback) {
        // A null response returns without calling the callback, so the caller gets neither
        // onCompleted nor onError.
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            // Built fresh for each response, so it holds only the favorites listed this time, even
            // though the maps keep earlier entries.
            List<Feed> favorites = new ArrayList<>();
            Feed fav = null;
            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> objectList = data.getObjectList("favorites");
                if (objectList != null && !objectList.isEmpty()) {
                    for (JsonWrapper obj : objectList) {
                        String userId = obj.getString("id");
                        // The composite key is plain concatenation: user u1 with last feed f9 is
                        // stored under u1f9. If last_feed has changed since an earlier response, a
                        // new Feed is made under the new key and valuesByKey is overwritten.
                        String lastFeedKey = binderSdk.getStringValue(userId, "", "last_feed");
                        fav = entitiesById.get(userId + lastFeedKey);
                        if (fav == null) {
                            fav = new Feed();
                            fav.setObjectId(userId);
                            fav.setEntityId(lastFeedKey);
                            // valuesByKey records which key this entry was stored under, which a
                            // later DELETE needs.
                            entitiesById.put(userId + lastFeedKey, fav);
                            valuesByKey.put(userId, lastFeedKey);
                        }
                        favorites.add(fav);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(favorites);
            }
        } else {
            // A non-success response is reported to onError with the response's code and
            // description.
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    @Override
    protected void handleFeedsUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }

        Feed fav = null;
        List<Feed> favoriteEntries = null, deletedEntries = null, updatedEntries = null;
        // Only successful responses with a non-empty favorites list are applied; anything else is
        // dropped without notifying the listener.
        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {

            List<JsonWrapper> favoritesList;

            JsonWrapper data = response.getData();
            if (data != null && (favoritesList = data.getObjectList("favorites")) != null && !favoritesList.isEmpty()) {

                for (JsonWrapper jsonObj : favoritesList) {
                    String userId = jsonObj.getString("id");
                    // The last-feed key is read fresh from the SDK for each entry, so ADD and
                    // UPDATE match only an entry stored under the current key.
                    String lastFeedKey = binderSdk.getStringValue(userId, "", "last_feed");
                    String operation = jsonObj.getString("operation");

                    if ("ADD".equals(operation)) {
                        fav = entitiesById.get(userId + lastFeedKey);
                        if (fav == null) {
                            fav = new Feed();
                            fav.setObjectId(userId);
                            fav.setEntityId(lastFeedKey);
                            entitiesById.put(userId + lastFeedKey, fav);
                            valuesByKey.put(userId, lastFeedKey);
                        }
                        if (favoriteEntries == null) {
                            favoriteEntries = new ArrayList<>();
                        }
                        favoriteEntries.add(fav);
                    } else if ("UPDATE".equals(operation)) {
                        // UPDATE reports only entries already known under the current key; unknown
                        // ones are skipped.
                        fav = entitiesById.get(userId + lastFeedKey);
                        if (fav != null) {
                            if (updatedEntries == null) {
                                updatedEntries = new ArrayList<>();
                            }
                            updatedEntries.add(fav);
                        }
                    } else if ("DELETE".equals(operation)) {
                        //get the stored lastFeedKey for this userId
                        lastFeedKey = valuesByKey.remove(userId);
                        // The stored key is used rather than the current SDK value, because the
                        // current value may differ from the one the entry was saved under. A user
                        // with no stored key is skipped.
                        if (!org.apache.commons.lang3.StringUtils.isEmpty(lastFeedKey)) {
                            fav = entitiesById.remove(userId + lastFeedKey);
                            if (fav != null) {
                                if (deletedEntries == null) {
                                    deletedEntries = new ArrayList<>();
                                }
                                deletedEntries.add(fav);
                            }
                        }
                    }
                }

                // The listener is called once per non-empty batch, after all operations have been
                // applied.
                if (listener != null) {
                    if (favoriteEntries != null && !favoriteEntries.isEmpty()) {
                        listener.onEntitiesAdded(favoriteEntries);
                    }

                    if (updatedEntries != null && !updatedEntries.isEmpty()) {
                        listener.onEntitiesUpdated(updatedEntries);
                    }

                    if (deletedEntries != null && !deletedEntries.isEmpty()) {
                        listener.onEntitiesRemoved(deletedEntries);
                    }
                }
            }
        }
    }
}
