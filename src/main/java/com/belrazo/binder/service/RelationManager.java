/*
 * Builds relation, invitation and social-connection requests for the SDK and delivers each result
 * through an optional caller Callback. Every request gets a fresh random request id. The object id
 * is the current user's id, except in inviteInternalUser, which uses the org id. Each response
 * comes back on an anonymous ItemCallback. On success it extracts at most one id (relation_id or
 * board_id) from the response data; on failure it forwards the error code and description.
 * createRelation yields a UserRelation that is then passed to confirmRelation to get a board id.
 * Both public social-connection methods funnel into createSocialConnection.
 */
package com.belrazo.binder.service;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RelationManager implements EntityService {
    private static final String TAG = "b2";
    private final Map<String, UserRelation> relationCache = new HashMap<>();
    /**
     * Id of an SDK registration that cancelPendingRequest unregisters; null or empty means there
     * is nothing to cancel.
     */
    private String pendingRequestId = null;
    /**
     * Assigned only by setSdkListener; every request method calls sdk.getUserId() or
     * sdk.sendRequest, so setSdkListener must run before any of them.
     */
    private BinderSdkApi sdk;


    /**
     * Addressed to the current user and carrying client_user_id; success reaches the callback as
     * onCompleted(null), because the response data is not read.
     */
    @Override
    public void resendVerifyEmail(String clientUserId, final Callback<Void> callback) {
        SdkRequest req = new SdkRequest("RESEND_VERIFY_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.putData("client_user_id", clientUserId);
        Log.d(TAG, "requestEmailVerification(), req={}", req);
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String reqId) {
                if (response.isSuccess()) {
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

    /**
     * Unregisters any pending request before emptying the cache; sdk stays assigned, so the
     * manager can still send requests afterwards.
     */
    @Override
    public void cleanup() {
        cancelPendingRequest();
        relationCache.clear();
    }

    /**
     * Keeps only the SDK handle; the observer argument is not stored.
     */
    @Override
    public void setSdkListener(BinderSdkApi sdk, EntityService.Observer2 observer) {
        this.sdk = sdk;
    }

    /**
     * Sends the 'CREATE_RELATION' request to SDK, please call confirmRelation() to create a
     * corresponding channel.
     */
    @Override
    public void createRelation(String firstName, String lastName, String email, String uniqueId, String phoneNumber, final Callback<UserRelation> callback) {
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(phoneNumber)) {
            throw new IllegalArgumentException("Email and phone number cannot be empty at the same time!");
        }

        Log.i(TAG, "createRelation(), email={}, phoneNumber={}", email, phoneNumber);
        SdkRequest req = new SdkRequest("CREATE_RELATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        // Each optional field is added only when non-empty, so blank names or ids are left out of
        // the request rather than sent as empty values.
        if (!TextUtils.isEmpty(firstName)) {
            req.putData("first_name", firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            req.putData("last_name", lastName);
        }
        if (!TextUtils.isEmpty(email)) {
            req.putData("email", email);
        }
        if (!TextUtils.isEmpty(uniqueId)) {
            req.putData("unique_id", uniqueId);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            req.putData("phone_number", phoneNumber);
        }
        // The same supress_invite_feed option is set by confirmRelation and
        // resendInvitationForChannel.
        req.putOption("supress_invite_feed", true);
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String sdkReqId) {
                Log.i(TAG, "createRelation(), response={}", response);
                if (response.isSuccess()) {
                    // Success without a data object still calls onCompleted, but with a null
                    // relation, so callers must handle null. With data, the relation pairs the
                    // current user id with relation_id, which may itself be null if that key is
                    // absent.
                    UserRelation relation = null;
                    JsonWrapper data = response.getData();
                    if (data != null) {
                        String relationId = data.getString("relation_id");
                        relation = new UserRelation(sdk.getUserId(), relationId);
                    }
                    if (callback != null) {
                        callback.onCompleted(relation);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Unregisters by the stored id and clears it, so a second call does nothing.
     */
    private void cancelPendingRequest() {
        if (!org.apache.commons.lang3.StringUtils.isEmpty(pendingRequestId)) {
            sdk.unregister(pendingRequestId);
            pendingRequestId = null;
        }
    }

    @Override
    public void confirmRelation(final UserRelation relation, boolean resendEmail, final Callback<String> callback) {
        // A null relation throws before any request is sent; relation.getId() is sent as-is, even
        // if it is null.
        if (relation == null) {
            throw new IllegalArgumentException("relation cannot be empty!");
        }

        SdkRequest req = new SdkRequest("CONFIRM_RELATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.putData("relation_id", relation.getId());
        req.putOption("supress_invite_feed", true);
        // The resend_email key is present only when requested; passing false omits it rather than
        // sending false.
        if (resendEmail) {
            req.putData("resend_email", true);
        }
        Log.d(TAG, "createBelrazoChannel, req={}", req);
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String sdkReqId) {
                Log.i(TAG, "createBelrazoChannel(), response={}", response);
                if (response.isSuccess()) {
                    // The board id stays null when the response has no data, and a success is
                    // still reported.
                    String boardId = null;
                    JsonWrapper data = response.getData();
                    if (data != null) {
                        boardId = data.getString("board_id");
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

    /**
     * Sends the same CONFIRM_RELATION request as confirmRelation, but can also add resend_sms.
     * Each flag is included only when true, and the board id is returned the same way as in
     * confirmRelation.
     */
    public void resendInvitationForChannel(final UserRelation relation, boolean resendMail, boolean resendSms, final Callback<String> callback) {
        if (relation == null) {
            throw new IllegalArgumentException("relation cannot be empty!");
        }

        SdkRequest req = new SdkRequest("CONFIRM_RELATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.putData("relation_id", relation.getId());
        req.putOption("supress_invite_feed", true);
        if (resendMail) {
            req.putData("resend_email", true);
        }
        if (resendSms) {
            req.putData("resend_sms", true);
        }
        Log.d(TAG, "resendInvitationForBelrazoChannel, req={}", req);
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse resp, String sdkReqId) {
                Log.d(TAG, "resendInvitationForBelrazoChannel: response={}", resp);
                if (resp.isSuccess()) {
                    String boardId = null;
                    JsonWrapper data = resp.getData();
                    if (data != null) {
                        boardId = data.getString("board_id");
                    }
                    if (callback != null) {
                        callback.onCompleted(boardId);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Passes a null resend flag, so resend_invitation_code is left out; the caller receives the
     * board id from the response.
     */
    public void createSocialConnectionWithChannel(String email, String firstName, String lastName, String phoneNumber, String userId, int type, final Callback<String> callback) {
        createSocialConnection(email, phoneNumber, type, firstName, lastName, userId, null, callback);
    }

    /**
     * Sends no names and resend=true. The board id is hidden from the caller, who gets
     * onCompleted(null) on success or the original error code and text on failure.
     */
    public void inviteBySocialConnection(String userId, String email, String phoneNumber, int type, final Callback<Void> callback) {
        // Stays null when no callback is given, so createSocialConnection's null checks skip
        // delivery altogether.
        Callback cb = null;
        if (callback != null) {
            cb = new Callback<String>() {
                @Override
                public void onCompleted(String boardId) {
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int code, String extra) {
                    callback.onError(code, extra);
                }
            };
        }
        createSocialConnection(email, phoneNumber, type, null, null, userId, true, cb);
    }

    /**
     * Returns the relation and board id as one Map.Entry. The relation id is required, but the
     * board id may be null. The request carries no_relation_board=true together with the token.
     */
    @Override
    public void createRelationViaQrToken(String token, final Callback<Map.Entry<UserRelation, String>> callback) {
        SdkRequest req = new SdkRequest("CREATE_RELATION_VIA_QR_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.putData("no_relation_board", true);
        req.putData("qr_token", token);
        Log.d(TAG, "createRelation, req={}", req);
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String reqId) {
                // With no callback, the response is dropped without logging, even on failure.
                if (callback == null) {
                    return;
                }

                if (!resp.isSuccess()) {
                    Log.d(TAG, "createRelation failed, error response[{}] received", resp);
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    return;
                }

                JsonWrapper data = resp.getData();
                if (data == null) {
                    Log.d(TAG, "createRelation failed, no data field in response[{}]", resp);
                    // The code -1 is produced here, not by the SDK; it marks a success response
                    // that lacks the expected data.
                    callback.onError(-1, "no relation nor board found");
                    return;
                }

                String relationId = data.getString("relation_id");
                String boardId = data.getString("board_id");
                // Only relation_id is checked. For example, data {relation_id:"r1"} yields the
                // entry (relation r1, null), while data {board_id:"b1"} yields onError(-1, "no
                // relation found").
                if (TextUtils.isEmpty(relationId)) {
                    Log.d(TAG, "createRelation failed, no relation in response[{}]", resp);
                    callback.onError(-1, "no relation found");
                    return;
                }

                UserRelation relation = new UserRelation(sdk.getUserId(), relationId);
                callback.onCompleted(new AbstractMap.SimpleEntry<>(relation, boardId));
            }
        });
    }

    /**
     * Unlike the optional fields, type and email are always put, even when email is null or empty.
     * The phone key here is phone_num, not createRelation's phone_number. The Boolean resend is
     * three-state: null omits resend_invitation_code, while true or false sends it.
     */
    private void createSocialConnection(String email, String phoneNumber, int type, String firstName, String lastName, String userId, Boolean resend, final Callback<String> callback) {
        SdkRequest req = new SdkRequest("CREATE_SOCIAL_CONNECTION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.putData("type", type);
        req.putData("email", email);
        if (!TextUtils.isEmpty(phoneNumber)) {
            req.putData("phone_num", phoneNumber);
        }
        if (!TextUtils.isEmpty(firstName)) {
            req.putData("first_name", firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            req.putData("last_name", lastName);
        }
        if (!TextUtils.isEmpty(userId)) {
            req.putData("user_id", userId);
        }
        if (resend != null) {
            req.putData("resend_invitation_code", resend);
        }
        Log.d(TAG, "createSocialChannel, req={}", req);
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse resp, String reqId) {
                Log.d(TAG, "createSocialChannel(), response={}", resp);
                if (resp.isSuccess()) {
                    String boardId = null;
                    JsonWrapper data = resp.getData();
                    if (data != null) {
                        boardId = data.getString("board_id");
                    }
                    if (callback != null) {
                        callback.onCompleted(boardId);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Checks the same contact rule, but addresses the request to the organization rather than the
     * user and sets no supress_invite_feed option. Success reports onCompleted(null).
     */
    @Override
    public void inviteInternalUser(String firstName, String lastName, String email, String phoneNumber, final Callback<Void> callback) {
        // Same contact rule as createRelation.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(phoneNumber)) {
            throw new IllegalArgumentException("Email and phone number cannot be empty at the same time!");
        }

        Log.i(TAG, "inviteInternal(), email={}, phoneNumber={}", email, phoneNumber);
        SdkRequest req = new SdkRequest("INVITE_INTERNAL_USER");
        req.setRequestId(UUID.randomUUID().toString());
        // The org id is read from the MyProfileInteractorImpl singleton at call time.
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        if (!TextUtils.isEmpty(firstName)) {
            req.putData("first_name", firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            req.putData("last_name", lastName);
        }
        if (!TextUtils.isEmpty(email)) {
            req.putData("email", email);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            req.putData("phone_number", phoneNumber);
        }
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String reqId) {
                Log.i(TAG, "inviteInternal(), response={}", response);
                if (response.isSuccess()) {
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
}
