package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a binder's favorite responses into Feed entries of that binder, keyed by feed id.
 */
public class FavoritesLoader extends AbstractFavoriteRequest {

    private final static String TAG = FavoritesLoader.class.getSimpleName();

    private Feed toFeed(String feedId) {
        Feed fav = entitiesById.get(feedId);
        if (fav == null) {
            fav = new Feed();
            fav.setObjectId(entity.getObjectId());
            fav.setEntityId(feedId);
            entitiesById.put(feedId, fav);
        }
        return fav;
    }

    @Override
    protected void handleRetrieveFeedsResponse(SdkResponse response, Callback<List<Feed>> callback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<Feed> favorites = new ArrayList<>();
            JsonWrapper data = response.getData();
            List<JsonWrapper> objectList = data == null ? null : data.getObjectList("favorites");
            if (objectList != null) {
                for (JsonWrapper obj : objectList) {
                    favorites.add(toFeed(obj.getString("id")));
                }
            }
            if (callback != null) {
                callback.onCompleted(favorites);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    @Override
    protected void handleFeedsUpdate(SdkResponse response) {
        if (response == null || response.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {
            return;
        }
        JsonWrapper data = response.getData();
        List<JsonWrapper> objectList = data == null ? null : data.getObjectList("favorites");
        if (objectList == null || objectList.isEmpty()) {
            return;
        }
        List<Feed> added = new ArrayList<>(), updated = new ArrayList<>(), removed = new ArrayList<>();
        for (JsonWrapper obj : objectList) {
            String feedId = obj.getString("id");
            String operation = obj.getString("operation");
            if ("ADD".equals(operation)) {
                added.add(toFeed(feedId));
            } else if ("UPDATE".equals(operation)) {
                Feed fav = entitiesById.get(feedId);
                if (fav != null) {
                    updated.add(fav);
                }
            } else if ("DELETE".equals(operation)) {
                Feed fav = entitiesById.remove(feedId);
                if (fav != null) {
                    removed.add(fav);
                }
            }
        }
        if (listener != null) {
            if (!added.isEmpty()) {
                listener.onEntitiesAdded(added);
            }
            if (!updated.isEmpty()) {
                listener.onEntitiesUpdated(updated);
            }
            if (!removed.isEmpty()) {
                listener.onEntitiesRemoved(removed);
            }
        }
    }
}
