/*
 * Fetches capability limits from the server and keeps them in two maps: userCaps for the current
 * user and sessionOwnerCaps for the owner of a session. logout requests the current user's caps.
 * loginWithToken and sendVerificationCode request the session owner's caps or copy the user's, and
 * getTimestamp reads a stored value back. Both fetches pass the response to parseUserCap, which
 * flattens the user_cap object into the map it is given. The class is a lazily built singleton
 * reached through getInstance.
 */
package com.belrazo.binder.service;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserCapabilityManager implements AccountApi {

    private final static String TAG = UserCapabilityManager.class.getSimpleName();

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static AccountApi instance;

    private BinderSdkApi client;
    /**
     * Keyed by the capability names parseUserCap writes, with booleans stored as 1 or 0; stays
     * empty until a fetch succeeds.
     */
    private Map<String, Long> userCaps = new HashMap<>();
    /**
     * Replaced by a new copy when sendVerificationCode runs with useLocal true; otherwise it is
     * filled in place by a server fetch.
     */
    private Map<String, Long> sessionOwnerCaps = new HashMap<>();

    public static AccountApi getInstance() {
        if (instance == null) {
            synchronized (UserCapabilityManager.class) {
                // The second null check inside the lock stops a thread that waited for the lock
                // from building another instance.
                if (instance == null) {
                    instance = new UserCapabilityManager();
                }
            }
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a manager.
     */
    private UserCapabilityManager() {
        client = SdkHolder.getSdk();
    }

    /**
     * 获取用户性能指标
     *
     * @param callback
     */
    @Override
    public void logout(final Callback<Void> callback) {
        // Requests GET_USER_CAP for the current user's id and stores the parsed values in
        // userCaps.
        SdkRequest req = new SdkRequest("GET_USER_CAP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(client.getUserId());

        Log.i(TAG, "fetchUserCap(), req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                parseUserCap(response, userCaps, callback);
            }
        });
    }

    /**
     * 获取session所有者的性能指标
     *
     * @param sessionKey
     * @param callback
     */
    @Override
    public void loginWithToken(String sessionKey, final Callback<Void> callback) {
        // Same as sendVerificationCode with useLocal false, so it always asks the server.
        sendVerificationCode(sessionKey, false, callback);
    }

    /**
     * 获取session所有者的性能指标
     *
     * @param sessionKey
     * @param useLocal   如果是, 使用当前用户的性能指标
     * @param callback
     */
    @Override
    public void sendVerificationCode(String sessionKey, boolean useLocal, final Callback<Void> callback) {
        // An empty key returns after a warning without calling the callback, so a caller waiting
        // on it never hears back.
        if (TextUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "fetchSessionOwnerCap(), <sessionKey> cannot be empty!");
            return;
        }

        Log.i(TAG, "fetchSessionOwnerCap: useLocal={}", useLocal);
        if (useLocal) {
            // Copies the current user's values, so later writes into either map stay separate.
            sessionOwnerCaps = new HashMap<>(userCaps);
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            // Asks for the caps of the owner of the session named by session_key, while the object
            // id stays the current user's.
            SdkRequest sdkRequest = new SdkRequest("GET_MEET_OWNER_USER_CAP");
            sdkRequest.setRequestId(UUID.randomUUID().toString());
            sdkRequest.setObjectId(client.getUserId());
            sdkRequest.putData("session_key", sessionKey);

            Log.i(TAG, "fetchSessionOwnerCap(), req={}", sdkRequest);
            client.sendRequest(sdkRequest, new BinderSdkApi.ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String s) {
                    // Writes into whatever map sessionOwnerCaps points to at response time.
                    parseUserCap(response, sessionOwnerCaps, callback);
                }
            });
        }
    }

    @Override
    public long getTimestamp(int type, String key, long defVal) {
        // Type 1 reads the user's caps and any other type reads the session owner's; for example,
        // getTimestamp(1, "allow_meet_voip", 0) returns 1 after a successful fetch that reported
        // voip allowed, and returns the default 0 before any fetch.
        Map<String, Long> caps = (type == 1) ? userCaps : sessionOwnerCaps;
        Long val = caps.get(key);
        return (val == null) ? defVal : val;
    }

    /**
     * A success completes the callback even when data or user_cap is missing, in which case the
     * map is left unchanged; keys that are already present are overwritten and none are removed.
     */
    protected void parseUserCap(SdkResponse response, Map<String, Long> cap, Callback<Void> callback) {
        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            JsonWrapper data = response.getData();
            if (data != null) {
                JsonWrapper userCap = data.getObject("user_cap");
                if (userCap != null) {
                    cap.put("board_history_max", userCap.getLong("board_history_max"));
                    // Booleans become 1L or 0L, so every capability fits the same Map of String to
                    // Long.
                    cap.put("allow_meet_voip", userCap.getBoolean("allow_meet_voip") ? 1L : 0L);
                    cap.put("allow_meet_telephony", userCap.getBoolean("allow_meet_telephony") ? 1L : 0L);
                    cap.put("team_members_max", userCap.getLong("team_members_max"));
                    cap.put("user_boards_max", userCap.getLong("user_boards_max"));
                    cap.put("board_users_max", userCap.getLong("board_users_max"));
                    cap.put("board_pages_max", userCap.getLong("board_pages_max"));
                    cap.put("session_users_max", userCap.getLong("session_users_max"));
                    cap.put("user_cloud_max", userCap.getLong("user_cloud_max"));
                    cap.put("monthly_upload_max", userCap.getLong("monthly_upload_max"));
                    cap.put("monthly_upload_current", userCap.getLong("monthly_upload_current"));
                    cap.put("monthly_upload_time_left", userCap.getLong("monthly_upload_time_left"));
                    cap.put("client_max_body_size", userCap.getLong("client_max_body_size"));
                    cap.put("meet_duration_max", userCap.getLong("meet_duration_max"));
                    cap.put("allow_meet_recording", userCap.getBoolean("allow_meet_recording") ? 1L : 0L);
                    cap.put("user_agent_max", userCap.getLong("user_agent_max"));
                    cap.put("require_domain_suffix", userCap.getBoolean("require_domain_suffix") ? 1L : 0L);
                    cap.put("group_boards_max", userCap.getLong("group_boards_max"));
                }
            }

            if (callback != null) {
                callback.onCompleted(null);
            }
        } else if (callback != null) {
            // Failures leave the map untouched and pass the server's error code and description to
            // the callback.
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }
}
