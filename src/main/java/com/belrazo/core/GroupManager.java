/*
 * Supplies the organization's group info and SSO options. Group info is fetched over HTTP from the
 * domain's /group endpoint on a network thread, answered on the main thread and cached for a day;
 * while one own-domain request runs, further callers queue in pendingCallbacks and are all
 * answered by it. Both loads start at construction when the session is connected, otherwise on the
 * first connect. getCurrentGroup prefers the default group given at construction over the cache.
 */
package com.belrazo.core;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.GroupInfo;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.service.AuthClient;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.network.NetworkNotifier;
import com.belrazo.util.AppExecutors;
import com.belrazo.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 组织管理器，用于管理团队组织数据及相关的用户管理功能
 */
public final class GroupManager {
    private static final String TAG = "f";
    /**
     * Set from elapsedRealtime, a clock since boot that wall-clock changes do not move, when an
     * own-domain fetch succeeds.
     */
    private volatile long cachedAt = 0L;
    /**
     * True while an own-domain request is in flight; later calls then only queue their callbacks.
     */
    private volatile boolean requesting = false;
    /**
     * Callbacks waiting on the running own-domain request; all are answered and the list emptied
     * when it ends.
     */
    private volatile ArrayList<Callback<GroupEntity>> pendingCallbacks = new ArrayList<>();
    private final String domain;
    private final BinderSdkApi client;
    /**
     * Built from defaultGroupId, null when that id is null or empty; when present it wins over
     * cachedGroup in hasGroup and getCurrentGroup.
     */
    private GroupEntity defaultGroup;
    /**
     * Only a successful own-domain fetch sets this; failures leave the previous value in place.
     */
    private volatile GroupInfo cachedGroup;
    /**
     * Stored on the first successful listAccounts reply and never refreshed afterwards.
     */
    private SsoOption config;
    /**
     * Unregisters itself on the first connect, so the initial fetches run once however often the
     * connection changes later.
     */
    private final SessionManager.ConnectionListener sessionListener = new SessionManager.ConnectionListener() {
        @Override
        public void onConnectedChanged(boolean connected) {
            if (connected) {
                SessionManager.getInstance().removeConnectionListener(sessionListener);
                fetchGroup(null);
                fetchConfig(null);
            }
        }
    };

    GroupManager(@NonNull BinderSdkApi client, String domain, @Nullable String defaultGroupId) {
        this.client = client;
        this.domain = domain;
        if (TextUtils.isEmpty(defaultGroupId)) {
            this.defaultGroup = null;
        } else {
            this.defaultGroup = new GroupEntity(client, defaultGroupId, true);
        }
        if (SessionManager.getInstance().isConnected()) {
            fetchGroup(null);
            fetchConfig(null);
        } else {
            SessionManager.getInstance().addConnectionListener(sessionListener);
        }
    }

    // The cached group expires after one day.
    private boolean isCacheExpired() {
        // An empty cache counts as not expired. Example: with cachedAt at 5000 ms it turns expired
        // once elapsedRealtime reaches 86405000 ms.
        return cachedGroup != null && SystemClock.elapsedRealtime() - cachedAt >= 86400000L;
    }

    public boolean hasGroup() {
        return defaultGroup != null || cachedGroup != null;
    }

    public boolean hasConfig() {
        return config != null;
    }

    /**
     * A cached group is answered at once even if stale; an expired one is then refreshed in the
     * background with no callback, so this caller never sees the fresh value. Without a cache the
     * callback waits for the network.
     */
    public void fetchGroup(@Nullable final Callback<GroupEntity> callback) {
        if (cachedGroup != null) {
            if (callback != null) {
                callback.onCompleted(cachedGroup);
            }
            if (isCacheExpired()) {
                retrieveGroup(domain, null);
            }
        } else {
            retrieveGroup(domain, callback);
        }
    }

    /**
     * Not coalesced: each call made while config is still null starts its own listAccounts
     * request. An error leaves config null, so the next call retries.
     */
    public void fetchConfig(@Nullable final Callback<SsoOption> callback) {
        if (config != null) {
            if (callback != null) {
                callback.onCompleted(config);
            }
        } else {
            final AuthClient authClient = new AuthClient();
            authClient.listAccounts(new Callback<SsoOption>() {
                @Override
                public void onCompleted(SsoOption ssoOption) {
                    config = ssoOption;
                    if (callback != null) {
                        callback.onCompleted(ssoOption);
                    }
                }

                @Override
                public void onError(int errorCode, String errorDescription) {
                    if (callback != null) {
                        callback.onError(errorCode, errorDescription);
                    }
                }
            });
        }
    }

    /**
     * Never returns null: until the config is loaded, each call returns a new default SsoOption
     * that is not stored.
     */
    public SsoOption getConfig() {
        if (config != null) {
            return config;
        } else {
            return new SsoOption();
        }
    }

    /**
     * Reading the cache may start a background refresh when it is stale. With neither group, a new
     * GroupEntity with an empty id is returned on each call.
     */
    public GroupEntity getCurrentGroup() {
        if (defaultGroup != null) {
            return defaultGroup;
        } else if (cachedGroup != null) {
            if (isCacheExpired()) {
                retrieveGroup(domain, null);
            }
            return cachedGroup;
        } else {
            return new GroupEntity(client, "");
        }
    }


    /**
     * Skips the cache: it always asks the network for the own domain, or joins a request already
     * running.
     */
    public void loadGroup(@Nullable Callback<GroupEntity> callback) {
        retrieveGroup(domain, callback);
    }

    /**
     * Only requests for this.domain are coalesced and cached; another domain is fetched only when
     * a callback is given, and its result goes just to that callback. With no network, an
     * own-domain caller gets the cached group if any, otherwise error 3000, while a null callback
     * gets nothing.
     */
    public void retrieveGroup(final String domain, @Nullable final Callback<GroupEntity> callback) {
        // domain must not be null, since equals is called on it.
        final boolean isCurrentDomain = domain.equals(this.domain);
        NetworkNotifier networkNotifier = NetworkNotifier.getInstance();
        if (networkNotifier.getNetworkType() != BinderSdkApi.NetworkType.NONE) {
            if (isCurrentDomain) {
                if (callback != null) {
                    // The callback is queued before the requesting check so a caller joining a
                    // running request is still answered by it.
                    pendingCallbacks.add(callback);
                }
                if (requesting) {
                    Log.d(TAG, "retrieveGroup, already requesting {}", pendingCallbacks.size());
                    return;
                } else {
                    requesting = true;
                }
            } else if (callback == null) {
                Log.d(TAG, "retrieveGroup, ignore domain={}: no callback", domain);
                return;
            }

            Log.d(TAG, "retrieveGroup, domain={}", domain);
            requestGroupInfo(domain, new Callback<GroupInfo>() {
                @Override
                public void onCompleted(GroupInfo group) {
                    if (isCurrentDomain) {
                        cachedGroup = group;
                        cachedAt = SystemClock.elapsedRealtime();
                        // The queue is copied, emptied and requesting reset before any callback
                        // runs, so a callback that calls retrieveGroup again starts a new request
                        // instead of landing in the list being walked.
                        ArrayList<Callback<GroupEntity>> callbacks = new ArrayList<>(pendingCallbacks);
                        pendingCallbacks.clear();
                        requesting = false;
                        for (Callback<GroupEntity> cb : callbacks) {
                            cb.onCompleted(group);
                        }
                    } else {
                        // callback is non-null here because the other-domain path returns early
                        // without one.
                        callback.onCompleted(group);
                    }
                }

                @Override
                public void onError(int errorCode, final String errorDescription) {
                    // cachedGroup is left as it was, so a failed refresh keeps serving the old
                    // group.
                    if (isCurrentDomain) {
                        ArrayList<Callback<GroupEntity>> callbacks = new ArrayList<>(pendingCallbacks);
                        pendingCallbacks.clear();
                        requesting = false;
                        for (Callback<GroupEntity> cb : callbacks) {
                            cb.onError(errorCode, errorDescription);
                        }
                    } else {
                        callback.onError(errorCode, errorDescription);
                    }
                }
            });
        } else {
            if (callback != null) {
                if (isCurrentDomain && cachedGroup != null) {
                    Log.d(TAG, "retrieveGroup, network disconnected: use cache instead");
                    callback.onCompleted(cachedGroup);
                } else {
                    Log.d(TAG, "retrieveGroup, network disconnected: aborted");
                    callback.onError(3000, "network disconnected");
                }
            }
        }
    }


    /**
     * Runs the HTTP request on the network executor and posts the outcome to the main handler, so
     * callbacks run on the main thread. The body must look like {"object":{"group":{...}}}; a
     * non-200 status, any exception, or a missing object or group yields onError(-1, ...).
     */
    private void requestGroupInfo(final String domain, final Callback<GroupInfo> callback) {
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                GroupInfo group = null;
                try {
                    URL url = new URL(domain + "/group");
                    conn = (HttpURLConnection) url.openConnection();
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder builder = new StringBuilder();
                        String line;
                        // Lines are joined without their line breaks, which JSON parsing does not
                        // need.
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        reader.close();
                        JSONObject json = new JSONObject(builder.toString());
                        JSONObject object = json.optJSONObject("object");
                        if (object != null) {
                            JSONObject info = object.optJSONObject("group");
                            if (info != null) {
                                group = new GroupInfo(client, domain, info);
                                Log.d(TAG, "retrieveGroup, data received.");
                            }
                        }
                    } else {
                        Log.d(TAG, "retrieveGroup failed, url={}, code={}", url, code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                final GroupInfo result = group;
                AppExecutors.mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onCompleted(result);
                        } else {
                            callback.onError(-1, "get group data failed");
                        }
                    }
                });
            }

        });
    }

    /**
     * Email and phone are sent only when non-empty, while both off flags are always sent; the
     * profile's org id is the object id and each request gets a random id. On success the callback
     * receives null.
     */
    public void updateUserEmailOrPhoneNum(@NonNull User2 user, @Nullable String email, boolean emailOff,
                                          @Nullable String phoneNum, boolean smsOff,
                                          @Nullable final Callback<Void> callback) {
        SdkRequest request = new SdkRequest("UPDATE_MEMBER_EMAIL_PHONE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        request.putData("user_id", user.getUserId());
        if (!TextUtils.isEmpty(email)) {
            request.putData("email", email);
        }
        request.putData("email_off", Boolean.valueOf(emailOff));
        if (!TextUtils.isEmpty(phoneNum)) {
            request.putData("phone_number", phoneNum);
        }
        request.putData("sms_off", Boolean.valueOf(smsOff));
        Log.d(TAG, "updateUserEmailOrPhoneNum: req={}", request);
        client.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String errorDescription) {
                Log.d(TAG, "updateUserEmailOrPhoneNum: response={}", resp);
                if (resp.isSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
     * Only unregisters the connect listener and cleans up the default group; cachedGroup, config
     * and queued callbacks are kept.
     */
    void release() {
        SessionManager.getInstance().removeConnectionListener(sessionListener);

        if (defaultGroup != null) {
            defaultGroup.cleanup();
            defaultGroup = null;
        }
    }
}
