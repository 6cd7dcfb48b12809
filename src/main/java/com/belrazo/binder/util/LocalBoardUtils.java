/*
 * Builds SDK requests that create, sync or delete local boards and sends them through the shared
 * SDK instance from SdkHolder. Create, ACD-create and sync all go through sendBoardRequest, which
 * reports the "board_id" from the reply. Delete has its own handler that completes with null.
 * Every request gets a fresh random request id. Callbacks may be null, and results arrive only
 * through the SDK's item callback.
 */
package com.belrazo.binder.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.service.Callback;
import com.belrazo.core.ContactManager;
import com.belrazo.core.SessionManager;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.util.Log;

import java.util.UUID;

public class LocalBoardUtils {
    public static void createLocalBoard(User2 user2, final Callback<String> callback) {
        // A null peer user returns before any request is built, and the callback is never invoked.
        if (user2 == null) {
            Log.w("LocalBoardUtils", "createLocalBoard: no peer user!");
            return;
        }

        SdkRequest req = new SdkRequest("CREATE_LOCAL_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.putData("peer_user_id", user2.getUserId());
        ContactManager contactManager = SessionManager.getInstance().getContactManager();
        // The board is flagged as a relation when the contact manager accepts the user as a valid
        // contact or the user is a UserRelation. Otherwise it is flagged as a conversation, so
        // exactly one of the two flags is set.
        if ((contactManager != null && contactManager.isContactValid(user2)) || user2 instanceof UserRelation) {
            req.putData("is_relation", true);
        } else {
            req.putData("is_conversation", true);
        }

        // Fixed settings for every peer board: no direct invite, email off, and the invite-feed
        // suppression option set.
        req.putData("invite_directly", false);
        req.putData("email_off", true);
        req.putOption("supress_invite_feed", true);

        Log.d("LocalBoardUtils", "createLocalBoard(), request={}", req);

        sendBoardRequest(req, callback);
    }

    public static void syncLocalBoard(String userBoardId, final Callback<String> callback) {
        if (TextUtils.isEmpty(userBoardId)) {
            // Unlike createLocalBoard, a missing id throws instead of returning quietly.
            throw new IllegalArgumentException("No board id!");
        }

        SdkRequest req = new SdkRequest("SYNC_LOCAL_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        // Here the board is identified by the object id, whereas deleteLocalBoard sends its id as
        // "board_id" data.
        req.setObjectId(userBoardId);

        Log.d("LocalBoardUtils", "syncLocalBoard(), request={}", req);

        sendBoardRequest(req, callback);
    }

    public static void createAcdBoard(final Callback<String> callback, String name, long routingChannel) {
        // Uses the same CREATE_LOCAL_BOARD command as a peer board, told apart by is_acd. The name
        // and routing channel are sent exactly as given, without checks.
        SdkRequest req = new SdkRequest("CREATE_LOCAL_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.putData("is_acd", true);
        req.putData("name", name);
        req.putData("routing_channel", routingChannel);

        Log.d("LocalBoardUtils", "createACDBoard(), request={}", req);
        sendBoardRequest(req, callback);
    }

    public static void deleteLocalBoard(String boardId, final Callback<Void> callback) {
        if(TextUtils.isEmpty(boardId)) {
            throw new IllegalArgumentException("No board id!");
        }

        SdkRequest req = new SdkRequest("DELETE_LOCAL_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.putData("board_id", boardId);

        Log.d("LocalBoardUtils", "deleteLocalBoard(), request={}", req);

        // Success completes with null and ignores any reply data. Failures pass on the SDK's error
        // code and description.
        SdkHolder.getSdk().sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String resId) {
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

    private static void sendBoardRequest(SdkRequest req, final Callback<String> callback) {
        SdkHolder.getSdk().sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper d = response.getData();
                    // boardId stays null when the reply has no data, and the callback still
                    // completes with it, so a null result is possible on success.
                    String boardId = null;
                    if (d != null) {
                        boardId = d.getString("board_id");
                    }
                    if (callback != null) {
                        callback.onCompleted(boardId);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }
}
