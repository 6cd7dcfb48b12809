/*
 * Looks up the user binder record for a binder id through the shared SDK instance and hands it to
 * a caller-supplied callback. The binder id and the SDK instance are checked first. A request is
 * then sent carrying a random request id, the current user's id as the object id and the binder id
 * as data. The reply becomes either a UserBinder or an error. The callback is null-checked at
 * every point where it is called.
 */
package com.belrazo.binder.util;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * Error code: 400: invalid binder id, 500: invalid core sdk
 */
public class CoreSdkUtils {
    /**
     * Query user board with SDK.
     */
    public static void queryUserBoardByBinderId(String binderId,
                                                Callback<UserBinder> callback) {
        if (TextUtils.isEmpty(binderId)) {
            Log.w("CoreSdkUtils", "queryWithBinderId(), invalid binder id!");
            if (callback != null) {
                callback.onError(400, "invalid binder id");
            }
            return;
        }

        BinderSdkApi binderSdk = SdkHolder.getSdk();
        if (binderSdk == null) {
            Log.w("CoreSdkUtils", "queryWithBinderId(), invalid core sdk!");
            if (callback != null) {
                callback.onError(500, "invalid core sdk");
            }
            return;
        }

        // Captured as a final local so the anonymous response handler can stamp the same user id
        // onto the result it builds.
        final String userId = binderSdk.getUserId();

        SdkRequest req = new SdkRequest("USER_QUERY_USERBOARD_BY_BOARD_ID");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(userId);
        req.putData("id", binderId);
        Log.d("CoreSdkUtils", "queryWithBinderId(), req={}", req);

        binderSdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkRsp, String requestId) {
                Log.d("CoreSdkUtils", "queryWithBinderId(), requestId={} response={}", requestId, sdkRsp);
                // On success the callback still completes when the reply has no data or an empty
                // "id". In that case it receives null rather than an error, so callers must
                // null-check the result.
                if (sdkRsp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = sdkRsp.getData();
                    String ubId = null;
                    UserBinder userBinder = null;
                    if (data != null) {
                        ubId = data.getString("id");
                        if (!TextUtils.isEmpty(ubId)) {
                            userBinder = new UserBinder();
                            userBinder.setEntityId(ubId);
                            userBinder.setObjectId(userId);
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(userBinder);
                    }
                } else {
                    // Failures pass on the SDK's own error code and description, not the 400 or
                    // 500 codes used by the local checks above.
                    if (callback != null) {
                        callback.onError(sdkRsp.getErrorCode(), sdkRsp.getErrorDescription());
                    }
                }
            }
        });
    }
}
