/*
 * Fetches the boards shared with a given user as UserBinder objects through one
 * RETRIEVE_SHARED_BOARDS request. connect stores the session and the user store, and loadMeets
 * dereferences both, so connect has to run first.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.BinderSdkApi.ItemCallback;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.model.SdkResponse.ResponseStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SharedBinderFetcher implements MeetListApi {
    private static final String TAG = "u0";

    /**
     * Supplies the user id whose shared boards are requested, while the session's own user id is
     * used separately as the request's object id.
     */
    protected User2 boardStore;
    private BinderSdkApi session;

    @Override
    public void connect(BinderSdkApi session, User2 store) {
        this.session = session;
        this.boardStore = store;
    }

    @Override
    public void loadMeets(final Callback<List<UserBinder>> callback) {
        SdkRequest req = new SdkRequest("RETRIEVE_SHARED_BOARDS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(session.getUserId());

        req.putData("user_id", boardStore.getUserId());

        Log.d(TAG, "fetchSharedBinders(), request={}", req);

        session.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                Log.d(TAG, "fetchSharedBinders(), response={}", response);

                // Non-SUCCESS replies go to onError with the response's code and description; the
                // callback may be null either way.
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    JsonWrapper dataNode = response.getData();

                    List<UserBinder> binders = new ArrayList<UserBinder>();
                    // A response with no data node is treated as having no boards.
                    List<JsonWrapper> binderNodes = dataNode != null ? dataNode.getObjectList("boards") : null;
                    // With no boards list the callback receives an empty list.
                    if (binderNodes != null) {
                        for (JsonWrapper binderNode : binderNodes) {
                            String binderId = binderNode.getString("id");

                            // Each board node becomes a UserBinder holding only its id and the
                            // session's user id, kept in the order the server lists them.
                            UserBinder binder = new UserBinder();
                            binder.setEntityId(binderId);
                            binder.setObjectId(session.getUserId());
                            binders.add(binder);
                        }
                    }

                    if (callback != null)
                        callback.onCompleted(binders);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Leaves the stored session and user store in place.
     */
    @Override
    public void cleanup() {
    }
}
