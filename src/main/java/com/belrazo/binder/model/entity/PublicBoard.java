/*
 * Treats a user binder as an organization public board. Ownership is read from is_board_owner, and
 * the unread badge is cleared through a board update request. fromBoard builds a new handle from
 * an existing binder's object and entity ids.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.service.Callback;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import java.util.UUID;

public class PublicBoard extends UserBinder {
    public PublicBoard(String objectId, String entityId) {
        super(objectId, entityId);
    }

    public static PublicBoard fromBoard(UserBinder b) {
        return new PublicBoard(b.getObjectId(), b.getId());
    }

    @Override
    public boolean isOwner() {
        return getBoolean("is_board_owner");
    }

    @Override
    public void clearUnreadBadge(Callback<Void> callback) {
        // Sends UPDATE_ORG_PUBLIC_BOARD against the current user's object with accessed_time set
        // to 0. If a callback is given, it gets onCompleted(null) on success, or the error code
        // and description otherwise.
        String requestId = UUID.randomUUID().toString();
        final SdkRequest request = new SdkRequest("UPDATE_ORG_PUBLIC_BOARD");
        request.setRequestId(requestId);
        request.setObjectId(store.getUserId());
        request.setItemId(getId());
        request.putData("accessed_time", Long.valueOf(0L));
        store.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String entityId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public boolean isOrgPublicBoard() {
        return true;
    }
}
