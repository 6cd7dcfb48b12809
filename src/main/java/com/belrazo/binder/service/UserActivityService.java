/*
 * Posts at most one user-activity record for the current user through the SDK, with requestId
 * acting as a sent-once flag that cleanup reads but never clears.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.UUID;

public class UserActivityService implements BrandingUpdater {
    private static final String TAG = "f";

    private String requestId;

    private BinderSdkApi client;

    public UserActivityService() {
        client = SdkHolder.getSdk();
    }

    @Override
    public void cleanup() {
        // Only logs when an activity was posted; it neither unregisters nor resets requestId.
        if (StringUtils.isEmpty(requestId)) {
            return;
        }

        Log.d(TAG, "cleanup");
    }

    @Override
    public void updateBrandingSettings(String actionGroupId, String actionTypeId,
                                       String clientIp, String detail, final Callback<Void> callback) {
        // Only the first activity is posted; the request id is never reset.
        if (StringUtils.isEmpty(requestId)) {
            // The id is set before sending, so a second call made while the first reply is still
            // pending is skipped too.
            requestId = UUID.randomUUID().toString();

            SdkRequest request = new SdkRequest("POST_USER_ACTIVITY");
            request.setRequestId(requestId);
            // The object id here is the SDK's current user id, not a binder.
            request.setObjectId(client.getUserId());
            request.putData("action_group_id", actionGroupId);
            request.putData("action_type_id", actionTypeId);
            request.putData("platform", "Android");
            request.putData("client_ip", clientIp);
            request.putData("detail", detail);

            Log.i(TAG, "subscribe: req={}", request);

            client.sendRequest(request, new BinderSdkApi.ItemCallback() {
                @Override
                public void onItem(SdkResponse sdkResponse, String requestId) {
                    // The callback is used without a null check, so callers must pass one.
                    if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    }
                }
            });
        }
    }
}
