/*
 * Connects app calls to a native SDK core that the static block loads, and turns the core's
 * replies into listener callbacks. One-shot requests go through the private sendRequest, which
 * registers a listener on the core under the request id. Subscriptions go through loadItem and
 * then send, so core replies come back through this object's onResponse and are routed by request
 * id. initialize creates the core, starts the network monitoring and opens the connection, user,
 * group, storage and, if a callback exists, notification subscriptions; cleanup cancels them and
 * resets the shared state. The handlers write the connection, error and sync fields that the
 * getters read and that are pushed to the listener lists.
 */
package com.belrazo.isdk.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.BinderSdkProxyConfig;
import com.belrazo.isdk.core.BinderSdkCore;
import com.belrazo.isdk.core.BinderSdkCore.ResponseListener;
import com.belrazo.isdk.core.BinderSdkCore.SdkResult;
import com.belrazo.isdk.core.KeyChainStore;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.core.RecurrenceEventSource;
import com.belrazo.isdk.network.NetworkNotifier;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.model.SdkResponse.ResponseStatus;
import com.belrazo.isdk.util.LogUtil;
import com.belrazo.isdk.util.NetworkUtils;
import com.belrazo.isdk.util.NetworkUtils.NetworkStatus;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Sends requests to the SDK core (sync and async) and notifies listeners
 * about connection and user sync state changes.
 */
public class BinderSdkImpl implements BinderSdkApi,
        ResponseListener,
        Observer {

    /**
     * Log tag for the LogUtil calls and the Log.d calls in this class; it is the simple class name
     * with a fixed suffix.
     */
    private static final String TAG = BinderSdkImpl.class.getSimpleName() + "_JAVA_JNI";

    /**
     * Created once in the constructor and registered only by the first initialize call that brings
     * a non-null context. Each connectivity or Wi-Fi broadcast recomputes the network type.
     */
    private final BroadcastReceiver networkReceiver;

    /**
     * Stored only by the first initialize call with a non-null context, and later calls keep that
     * first value. reconnect passes it back to updateNetworkType.
     */
    private Context context;
    /**
     * Null before initialize and again after cleanup. Most public methods check it and then log
     * and return early, or return a per-type default, when it is null.
     */
    private BinderSdkCore core;
    /**
     * Kept here so that a value set before initialize is handed to the core when initialize
     * creates it. If the core already exists, the setter applies the value at once.
     */
    private RecurrenceEventSource coreCallback;
    /**
     * Follows the same rule as coreCallback: it is stored first and passed to the core on
     * creation, or passed at once if the core already exists.
     */
    private KeyChainStore coreListener;
    /**
     * Written only by the user state handler. It takes user_id for the ONLINE and OFFLINE states,
     * is cleared for USER_STATE_NONE, and stays unchanged for any other state string.
     */
    private String userId;

    /**
     * The three connection values are overwritten together by each connection state response and
     * always passed together to every ConnectionListener. cleanup resets them to NONE.
     */
    private ConnectionState connectionState = ConnectionState.NONE;
    private ProxyErrorType proxyError = ProxyErrorType.NONE;
    private ErrorType errorType = ErrorType.NONE;
    /**
     * Holds the last detail_code seen in a user state response that is not offline. When it
     * changes, sync listeners are notified even if the sync state itself is the same.
     */
    private int lastDetailCode = 0;

    /**
     * Both listener lists refuse duplicates when listeners are added. Notification loops over an
     * array copy, so a listener may remove itself during its callback without breaking the loop.
     */
    private ArrayList<SyncListener> userStateListeners;
    private ArrayList<ConnectionListener> connectionStateListeners;
    /**
     * Maps a subscription request id to its callback. loadItem fills it, and onResponse and send
     * read it. Only the first callback stored for an id is kept.
     */
    private HashMap<String, ItemUpdateCallback> requestListeners;
    /**
     * Maps a name to a boolean and is filled by setBooleanOption and setActive. Names that were
     * never set read as false in isEnabled.
     */
    private Map<String, Boolean> featureFlags;

    /**
     * Each of these three callbacks has a single slot, so a setter call replaces the previous
     * callback. Setting null only stops delivery; the matching core subscription stays open.
     */
    private DataCallback storageListener;
    private BundleCallback notificationListener;
    private PairCallback groupStateListener;

    /**
     * Null until the first subscribeUserState call sets it to NONE. isConnected counts both ONLINE
     * and OFFLINE as connected.
     */
    private SyncState userState;
    /**
     * Set at the end of initialize and cleared by cleanup. While it is false, cleanup logs and
     * returns without touching anything.
     */
    private boolean initialized = false;

    // Subscribe connect state request
    private String connectionStateRequestId;
    // Subscribe user state update request id
    private String userStateRequestId;
    // Subscribe group state update request id
    private String groupStateRequestId;
    // Subscribe notification state update request id
    private String notificationRequestId;
    // Subscribe storage state update request id
    private String storageRequestId;
    // SDK data string will cache directory under this root
    private String rootFolder;
    /*
     * When enabled, API calls made on a thread other than the main thread
     * throw a RuntimeException.
     */
    public static boolean enforceMainThread = false;


    static {
        // Runs once when the class loads, before any instance exists. The tracer is set up first
        // and then the two native libraries load; if a library fails to load, an error is thrown
        // and the class cannot be used.
        MXTracer.init();
        System.loadLibrary("mxtp");
        System.loadLibrary("mxisdkcore");
    }

    /**
     * Only allocates the collections and the broadcast receiver. No Android service or native core
     * is touched until initialize is called.
     */
    public BinderSdkImpl() {
        connectionState = ConnectionState.NONE;
        NetworkType currentNetworkType = NetworkType.WIFI;

        userStateListeners = new ArrayList<SyncListener>();
        connectionStateListeners = new ArrayList<ConnectionListener>();
        requestListeners = new HashMap<String, ItemUpdateCallback>();
        featureFlags = new HashMap();
        initialized = false;
        // The receiver passes the broadcast's own context to updateNetworkType, not the context
        // stored in the field.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetworkType(context);
            }
        };
    }

    /**
     * When enforce main thread option is turned on, this will be invoked before the
     * API is called and will raise an exception if the API is not invoked on main
     * thread
     */
    private void checkMainThread() {
        // Both conditions must hold to throw. With the flag off, any thread passes. With it on, a
        // thread without a looper has a null myLooper, which differs from the main looper, so it
        // fails too.
        if (Looper.myLooper() != Looper.getMainLooper() && enforceMainThread) {
            throw new RuntimeException("Running on non-main thread is not allowed!");
        }
    }

    /**
     * Notify all connection state listeners while state has been updated
     */
    private void notifyConnectionStateListeners() {
        if (connectionStateListeners == null || connectionStateListeners.isEmpty())
            return;

        // Copying to an array first lets a listener add or remove listeners during
        // onConnectionChanged without disturbing the loop.
        ConnectionListener[] listeners = connectionStateListeners.toArray(new ConnectionListener[0]);
        for (ConnectionListener listener : listeners) {
            listener.onConnectionChanged(connectionState, proxyError, errorType);
        }
    }

    /**
     * Notify all sync state listeners while state has been updated
     */
    private void notifyUserStateListeners() {
        if (userStateListeners == null || userStateListeners.isEmpty())
            return;

        SyncListener[] listeners = userStateListeners.toArray(new SyncListener[0]);
        for (SyncListener listener : listeners) {
            // lastDetailCode is sent even when only the state changed, so it can carry a code from
            // an earlier response.
            listener.onSyncStateChanged(userState, lastDetailCode);
        }
    }

    /**
     * Subscribes to connection state changes. <br>
     * As the connection state changed, listeners with
     * {@link BinderSdkApi#setConnectionListener(ConnectionListener)}
     * will be called back with the new connection state, the <code>ProxyErrorType</code>
     * and the <code>ErrorType</code>.
     */
    private void subscribeConnectionStates() {
        LogUtil.logInfo(TAG, "subscribeConnectionStates");

        SdkRequest subscriberRequest = new SdkRequest("SUBSCIBE_NETWORK_STATE");
        // A fresh random id links the request to its callback in requestListeners, and onResponse
        // routes core replies for this subscription by that id.
        connectionStateRequestId = UUID.randomUUID().toString();
        subscriberRequest.setRequestId(connectionStateRequestId);
        subscriberRequest.setSubscribe(true);

        ItemUpdateCallback onResponse = new ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                LogUtil.logWarn(TAG, "onResponse response=" + response);

                JsonWrapper data = response.getData();
                String strConnectState = data.getString("state");
                int errorCode = data.getInt("ERROR_CODE");
                int errorCodeType = data.getInt("ERROR_CODE_TYPE");
                // A state string that matches none of the three cases leaves newState at NONE, so
                // connectionState becomes NONE.
                ConnectionState newState = ConnectionState.NONE;

                switch (strConnectState) {
                    case "NETWORK_STATE_CONNECTED":
                        newState = ConnectionState.CONNECTED;
                        break;
                    case "NETWORK_STATE_DISCONNECTED":
                        newState = ConnectionState.DISCONNECTED;
                        break;
                    case "NETWORK_STATE_RECONNECTING":
                        newState = ConnectionState.RECONNECTING;
                        break;
                }
                connectionState = newState;
                // Any error code other than the four listed ones maps to NONE, the same as 0. For
                // example, ERROR_CODE 9 with ERROR_CODE_TYPE 30 yields PROXY_FAILED and
                // ERROR_TYPE_PROXY.
                switch (errorCode) {
                    case 0:
                        proxyError = ProxyErrorType.NONE;
                        break;
                    case 4:
                        proxyError = ProxyErrorType.PROXY_DENIED;
                        break;
                    case 9:
                        proxyError = ProxyErrorType.PROXY_FAILED;
                        break;
                    case 13:
                        proxyError = ProxyErrorType.PROXY_PASSWD;
                        break;
                    case 100:
                        proxyError = ProxyErrorType.OTHER;
                        break;
                    default:
                        proxyError = ProxyErrorType.NONE;
                }
                switch (errorCodeType) {
                    case 0:
                        errorType = ErrorType.NONE;
                        break;
                    case 10:
                        errorType = ErrorType.ERROR_TYPE_APPLICATION;
                        break;
                    case 20:
                        errorType = ErrorType.ERROR_TYPE_NETWORK;
                        break;
                    case 30:
                        errorType = ErrorType.ERROR_TYPE_PROXY;
                        break;
                    case 40:
                        errorType = ErrorType.ERROR_TYPE_SYSTEM;
                        break;
                    case 50:
                        errorType = ErrorType.ERROR_TYPE_PROTOBUF;
                        break;
                    default:
                        errorType = ErrorType.NONE;
                }

                LogUtil.logWarn(TAG, "subscribeConnectionStates onReponse userState" + newState);
                // Unlike the user state handler, this one notifies the connection listeners on
                // every response, even when none of the three values changed.
                notifyConnectionStateListeners();
            }

            // Real updates reach onItem through onResponse. send calls onItemUpdated once with the
            // immediate send result, and this handler ignores it.
            @Override
            public void onItemUpdated(SdkResponse sdkResponse, String requestId) {
            }
        };

        // The callback must be stored before send. Otherwise onResponse would find no entry for
        // this id and drop the reply.
        loadItem(connectionStateRequestId, onResponse);
        send(subscriberRequest);
    }

    /**
     * Subscribes to group state changes. <br>
     * On a successful update the group id and name are passed to the
     * <code>PairCallback</code>.
     */
    private void subscribeGroupState() {
        LogUtil.logWarn(TAG, "subscribeGroupState()");
        SdkRequest subscriberRequest = new SdkRequest("SUBSCRIBE_GROUP_STATE");
        groupStateRequestId = UUID.randomUUID().toString();
        subscriberRequest.setRequestId(groupStateRequestId);
        subscriberRequest.setSubscribe(true);

        ItemUpdateCallback onResponse = new ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                // Only a successful response that has data reaches the callback. Without a
                // PairCallback, the update is dropped.
                if (sdkResponse.isSuccess()) {
                    JsonWrapper data = sdkResponse.getData();
                    if (data == null)
                        return;

                    String group_id = data.getString("org_id");
                    String group_name = data.getString("org_name");

                    if (groupStateListener != null)
                        groupStateListener.onPair(group_id, group_name);
                }
            }

            @Override
            public void onItemUpdated(SdkResponse sdkResponse, String requestId) {

            }
        };

        loadItem(groupStateRequestId, onResponse);
        send(subscriberRequest);
    }

    /**
     * Subscribes to push notifications.<br/>
     * Each notification payload is copied into a <code>Bundle</code> and passed to the
     * <code>BundleCallback</code>.
     */
    private void subscribeNotification() {
        LogUtil.logWarn(TAG, "subscribeNotification()");

        // A second subscription is refused while a request id is still held.
        // unsubscribeNotification clears the id, which allows a new subscription.
        if (!StringUtil.isNullOrEmpty(notificationRequestId)) {
            LogUtil.logWarn(TAG, "Notification already subscribed, please clean up first!");
            return;
        }

        // This check matters because setBundleCallback can reach this method before initialize has
        // created the core. The other subscribe methods are called only from initialize, after the
        // core exists.
        if (core == null) {
            LogUtil.logWarn(TAG, "subscribeNotification() SDK is not initialized!");
            return;
        }

        SdkRequest subscriberRequest = new SdkRequest("SUBSCIBE_GCM_PUSH_NOTIFICATION");
        // The id is stored before sending, so any later call is refused by the check above until
        // unsubscribeNotification clears the id.
        notificationRequestId = UUID.randomUUID().toString();
        subscriberRequest.setRequestId(notificationRequestId);
        subscriberRequest.setSubscribe(true);

        ItemUpdateCallback onResponse = new ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                if (notificationListener != null) {
                    JsonWrapper data = sdkResponse.getData();
                    if (data == null)
                        return;
                    Bundle extra = new Bundle();
                    // Keys are copied in list order, each as a string. A payload with no keys
                    // still delivers an empty Bundle.
                    List<String> keySet = data.getKeys();
                    if (keySet != null && keySet.size() > 0) {
                        for (int i = 0; i < keySet.size(); i++) {
                            String key = keySet.get(i);
                            extra.putString(key, data.getString(key));
                        }
                    }
                    LogUtil.logInfo(TAG, "onNotification(), payload = " + extra);
                    notificationListener.onBundle(extra);
                }
            }

            @Override
            public void onItemUpdated(SdkResponse sdkResponse, String requestId) {

            }
        };

        loadItem(notificationRequestId, onResponse);
        send(subscriberRequest);
    }

    /**
     * Subscribes to cloud storage usage status.<br/>
     * Storage and monthly upload limit errors are passed to the <code>DataCallback</code>.
     */
    private void subscribeStorageStatus() {
        LogUtil.logWarn(TAG, "subscribeStorageStatus()");

        SdkRequest subscriberRequest = new SdkRequest("SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS");
        storageRequestId = UUID.randomUUID().toString();
        subscriberRequest.setRequestId(storageRequestId);
        subscriberRequest.setSubscribe(true);

        ItemUpdateCallback onResponse = new ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                // Only responses with ERROR status carry a storage limit to report; all other
                // responses are ignored.
                if (ResponseStatus.ERROR == sdkResponse.getStatus()) {
                    JsonWrapper data = sdkResponse.getData();
                    if (data == null)
                        return;

                    // This local errorType hides the connection error field of the same name, so
                    // storage errors never change the connection state.
                    String errorType = data.getString("error_type");
                    int detailCode = data.getInt("detail_code");
                    String message = data.getString("message");

                    // The storage limit case passes only the code and message to onError. The
                    // monthly upload case packs the extra payload fields into a Bundle for onData.
                    // Any other error_type is ignored.
                    if ("EXCEET_CLOUD_STORAGE_LIMITATION".equals(errorType)) {
                        if (storageListener != null) {
                            storageListener.onError(detailCode, message);
                        }
                    } else if ("EXCEED_MONTHLY_UPLOAD_LIMITATION".equals(errorType)) {
                        Bundle status = new Bundle();
                        status.putInt("detail_code", detailCode);
                        status.putString("message", message);
                        status.putBoolean("is_org", data.getBoolean("is_org"));
                        status.putString("org_name", data.getString("org_name"));
                        status.putLong("monthly_upload_current", data.getLong("monthly_upload_current"));
                        status.putLong("monthly_upload_max", data.getLong("monthly_upload_max"));
                        if (storageListener != null) {
                            storageListener.onData(status);
                        }
                    }
                }
            }

            @Override
            public void onItemUpdated(SdkResponse sdkResponse, String requestId) {

            }
        };

        loadItem(storageRequestId, onResponse);
        send(subscriberRequest);
    }

    /**
     * Subscribes to user sync state changes. <br>
     * As the user state changed, listeners with
     * {@link BinderSdkApi#setSyncListener(SyncListener)}
     * will be called back with the new sync state.
     */
    private void subscribeUserState() {
        LogUtil.logInfo(TAG, "subscribeUserStateUpdate");
        SdkRequest subscribeLive = new SdkRequest("SUBSCRIBE_USER_STATE");
        userStateRequestId = UUID.randomUUID().toString();
        subscribeLive.setRequestId(userStateRequestId);
        subscribeLive.setSubscribe(true);

        ItemUpdateCallback onResponse = new ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String requestId) {
                String strCurUserState = sdkResponse.getData().getString("state");
                LogUtil.logInfo(TAG, "strUserState=" + strCurUserState);
                SyncState syncState = SyncState.NONE;
                JsonWrapper data = sdkResponse.getData();
                int detailCode = 0;
                boolean newError = false;
                // Offline responses never update lastDetailCode. For example, ONLINE with
                // detail_code 5 after a stored code of 0 stores 5 and forces a notification. A
                // second ONLINE with 5 changes nothing and notifies no one.
                if (!"USER_STATE_OFFLINE".equals(strCurUserState) && data.has("detail_code")) {
                    detailCode = data.getInt("detail_code");
                    if (detailCode != lastDetailCode) {
                        lastDetailCode = detailCode;
                        newError = true;
                    }
                }
                // A state string that matches none of the three cases keeps syncState at NONE but
                // leaves userId as it was.
                if ("USER_STATE_ONLINE".equals(strCurUserState)) {
                    syncState = SyncState.ONLINE;
                    userId = data.getString("user_id");

                } else if ("USER_STATE_OFFLINE".equals(strCurUserState)) {
                    syncState = SyncState.OFFLINE;
                    userId = data.getString("user_id");

                } else if ("USER_STATE_NONE".equals(strCurUserState)) {
                    syncState = SyncState.NONE;
                    userId = null;
                }

                LogUtil.logInfo(TAG, "subscribeUserStateUpdate onResponse userState" + syncState);

                // Listeners hear only about a change of sync state or a new detail code, so
                // repeated identical responses stay silent.
                if (userState != syncState || newError) {
                    userState = syncState;
                    notifyUserStateListeners();
                }
            }

            @Override
            public void onItemUpdated(SdkResponse sdkResponse, String requestId) {

            }
        };

        loadItem(userStateRequestId, onResponse);
        send(subscribeLive);

        // Only the first subscription gives listeners NONE as a starting value. After cleanup,
        // userState is already NONE, so a second initialize skips this step.
        if (userState == null) {
            // Give an initial state for listeners
            userState = SyncState.NONE;
            notifyUserStateListeners();
        }
    }

    /**
     * Cancels the group state subscription.
     * {@link BinderSdkImpl#subscribeGroupState()}
     */
    private void unsubscribeGroupState() {
        LogUtil.logWarn(TAG, "unsubscribeGroupState(), mGroupStateRequestId = "
                + groupStateRequestId);
        // The id guard makes a repeated call, or a call before subscribing, send nothing.
        if (!StringUtil.isNullOrEmpty(groupStateRequestId)) {
            SdkRequest unsubscribeGroupState = new SdkRequest("UNSUBSCRIBE_GROUP_STATE");
            unsubscribeGroupState.setRequestId(groupStateRequestId);
            // The unsubscribe request reuses the subscription's id so the core can match it.
            // unregister then removes the core listener for that id and the stored callback.
            sendRequest(unsubscribeGroupState, null);
            unregister(groupStateRequestId);
            groupStateRequestId = null;
        }
    }

    /**
     * Cancels the push notification subscription.
     * {@link BinderSdkImpl#subscribeNotification()}
     */
    private void unsubscribeNotification() {
        LogUtil.logWarn(TAG, "unsubscribeNotification(), mNotificationRequestId = "
                + notificationRequestId);
        if (!StringUtil.isNullOrEmpty(notificationRequestId)) {
            SdkRequest unsubscribeLive = new SdkRequest("UNSUBSCIBE_GCM_PUSH_NOTIFICATION");
            unsubscribeLive.setRequestId(notificationRequestId);
            sendRequest(unsubscribeLive, null);
            unregister(notificationRequestId);
            notificationRequestId = null;
        }
    }

    /**
     * Cancels the storage status subscription.
     * {@link BinderSdkImpl#subscribeStorageStatus()}
     */
    private void unsubscribeStorageStatus() {
        LogUtil.logWarn(TAG, "unsubscribeStorageStatus(), mStorageRequestId = " + storageRequestId);
        if (!StringUtil.isNullOrEmpty(storageRequestId)) {
            SdkRequest unsubscribeStorage = new SdkRequest("UNSUBSCIBE_CLOUD_STORAGE_USAGE_STATUS");
            unsubscribeStorage.setRequestId(storageRequestId);
            sendRequest(unsubscribeStorage, null);
            // Only the id is cleared here. The stored callback for this id leaves requestListeners
            // when cleanup clears the map.
            storageRequestId = null;
        }
    }

    @Override
    public void cleanup() {
        LogUtil.logInfo(TAG, "cleanup() mIsInitialized=" + initialized);

        checkMainThread();

        if (false == initialized) {
            // Not initialized
            LogUtil.logWarn(TAG, "cleanup() SDK is invalid state!");
            return;
        }

        // The three subscriptions are cancelled while the core still exists, because each
        // unsubscribe sends through it. The connection and user state ids only have their core
        // listeners removed, with no unsubscribe request.
        if (core != null) {
            // Unsubscribe all updates
            unsubscribeNotification();
            unsubscribeGroupState();
            unsubscribeStorageStatus();

            if (connectionStateRequestId != null)
                core.unregisterOnResponseListener(connectionStateRequestId);
            if (userStateRequestId != null)
                core.unregisterOnResponseListener(userStateRequestId);
            // Once the core is null, the guarded public calls log and return, and the property
            // getters return their defaults.
            core.cleanup();
            core = null;
        }

        // Every registered listener and callback entry is dropped here, so callers must register
        // again after the next initialize.
        userStateListeners.clear();
        connectionStateListeners.clear();
        requestListeners.clear();
        featureFlags.clear();

        // Remove network observer
        NetworkNotifier.getInstance().deleteObserver(this);

        // These resets give the same values a fresh instance would report, except userState, which
        // becomes NONE instead of null.
        connectionState = ConnectionState.NONE;
        proxyError = ProxyErrorType.NONE;
        errorType = ErrorType.NONE;
        userState = SyncState.NONE;
        initialized = false;

        LogUtil.logInfo(TAG, "cleanup() end");
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * NetworkNotifier calls this after initialize adds this object as an observer. Only
     * NetworkType values are passed on, as their getValue number, and only while a core exists.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof NetworkType) {
            LogUtil.logInfo(TAG, "update(), network type: " + data);
            if (core != null) {
                core.setReachabilityNetworkStatus(((NetworkType) data).getValue());
            }
        }
    }

    /**
     * Calls the new listener at once with the current state, which is null before any user
     * subscription has started. Adding the same listener twice stores it once but calls it each
     * time.
     */
    @Override
    public void setSyncListener(SyncListener cbk) {
        if (cbk == null) {
            return;
        }

        if (userStateListeners.indexOf(cbk) == -1) {
            userStateListeners.add(cbk);
        }

        cbk.onSyncStateChanged(userState, lastDetailCode);
    }

    /**
     * Without a core, each property getter returns its own default: 0 here, false for
     * containsValue, null for strings and lists, and -1 for longs.
     */
    @Override
    public int getIntValue(String Section, String Key, String DefValue) {
        if (core != null) {
            return core.getPropertyIntValue(Section, Key, DefValue);
        }
        return 0;
    }

    /**
     * Builds the path root/userId/tmp/ and creates the folder if it is missing. For example, root
     * /data/cache with no user id gives /data/cache/anonymous/tmp/. It returns an empty string
     * before initialize has set rootFolder.
     */
    @Override
    public String getSessionToken() {
        String root = rootFolder;
        if (root == null) {
            LogUtil.logWarn(TAG, "root folder is null!");
            return "";
        }

        String userId = StringUtil.isNullOrEmpty(getUserId()) ? "anonymous" : getUserId();
        StringBuffer newPath = new StringBuffer();
        newPath.append(root);
        // A separator is added only if the root lacks a trailing one, so a root of /data/cache/
        // still yields a single slash.
        if (!rootFolder.endsWith(File.separator))
            newPath.append(File.separator);
        newPath.append(userId).append(File.separator);
        newPath.append("tmp").append(File.separator);

        File folder = new File(newPath.toString());

        if (!folder.exists())
            folder.mkdirs();

        return newPath.toString();
    }

    @Override
    public boolean containsValue(String Section, String Key, String DefValue) {
        if (core != null) {
            return core.getPropertyBoolValue(Section, Key, DefValue);
        }
        return false;
    }

    /**
     * Connection here is judged by the user sync state, not by connectionState, so an OFFLINE user
     * still counts as connected.
     */
    @Override
    public boolean isConnected() {
        return userState == SyncState.OFFLINE || userState == SyncState.ONLINE;
    }

    @Override
    public void reconnect() {
        LogUtil.logInfo(TAG, "statisticUserEnterForground() start");
        if (core == null) {
            LogUtil.logError(TAG, "reconnect() invalid SDK");
            return;
        }

        // Refresh network type first
        updateNetworkType(context);

        SdkRequest saveCacheRequest = new SdkRequest("enter_foreground");
        String requestId = UUID.randomUUID().toString();
        saveCacheRequest.setRequestId(requestId);
        // Sent straight to the core with no listener and no main-thread check; the result is not
        // read.
        core.sendRequest(saveCacheRequest, false);
    }

    @Override
    public boolean isEnabled(String componentName) {
        // A missing name and an explicit false both return false.
        Boolean flag = featureFlags.get(componentName);
        if (flag != null) {
            return flag.booleanValue();
        }
        return false;
    }

    @Override
    public SyncState getSyncState() {
        return userState;
    }

    @Override
    public void setConnectionListener(ConnectionListener cbk) {
        if (cbk != null) {
            if (connectionStateListeners.indexOf(cbk) == -1) {
                connectionStateListeners.add(cbk);
            }
            // Like setSyncListener, the listener gets the current values at once, whether or not
            // it was already registered.
            cbk.onConnectionChanged(connectionState, proxyError, errorType);
        }
    }

    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public void disconnect() {
        LogUtil.logInfo(TAG, "setAppBackground() start");
        if (core == null) {
            LogUtil.logError(TAG, "disconnect() invalid SDK");
            return;
        }
        SdkRequest setAppBackground = new SdkRequest("app_background");
        String requestId = UUID.randomUUID().toString();
        setAppBackground.setRequestId(requestId);
        // Uses the same fire-and-forget pattern as reconnect, with a random id and the result
        // ignored.
        core.sendRequest(setAppBackground, false);
    }

    @Override
    public void initialize(Context context, BinderSdkConfig config) {
        LogUtil.logWarn(TAG, "init config=" + config);
        checkMainThread();

        // The receiver is registered only on the first call that brings a non-null context, so
        // repeated initialize calls do not register it again.
        if (this.context == null) {
            if (context != null) {
                this.context = context;

                // Refresh network type first
                updateNetworkType(context);

                // Set network type monitor
                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);;
                this.context.registerReceiver(networkReceiver, mFilter);
            }
        }

        // A core is created only if none exists. Callbacks set earlier through the setters are
        // passed to it at creation.
        if (core == null) {
            core = new MxBinderSdkCoreWrapper();
            core.setRecurrenceEventSource(coreCallback);
            core.setKeyChainStore(coreListener);
        }

        // The init result is only logged, and the subscriptions below start whether or not init
        // succeeded.
        boolean bRet = core.init(this.context, config);
        rootFolder = config.cachePath;
        LogUtil.logInfo(TAG, "init(), bRet=" + bRet);
        LogUtil.logInfo(TAG, "init(), mDataRootFolder=" + rootFolder);

        // Register network type observer
        NetworkNotifier.getInstance().addObserver(this);

        // Push notifications are subscribed here only when a callback was already supplied.
        // Otherwise that subscription starts in setBundleCallback, once a callback is supplied.
        subscribeConnectionStates();
        subscribeUserState();
        subscribeGroupState();
        subscribeStorageStatus();
        if (notificationListener != null) {
            subscribeNotification();
        }

        initialized = true;
    }

    @Override
    public SdkResponse sendRequestAsync(SdkRequest request, ItemCallback responseListener) {
        // Passes true as the sync flag to the core, while the public sendRequest passes false.
        return sendRequest(request, responseListener, true);
    }

    @Override
    public void unregister(String requestId) {
        LogUtil.logInfo(TAG, "unregisterLongRequest requestId=" + requestId);
        // Without a core, nothing is removed, including the entry in requestListeners.
        if (core != null) {
            core.unregisterOnResponseListener(requestId);
            requestListeners.remove(requestId);
        }
    }

    @Override
    public String getStringValue(String Section, String Key, String DefValue) {
        if (core != null) {
            return core.getPropertyStringValue(Section, Key, DefValue);
        }
        return null;
    }

    @Override
    public long getLongValue(String Section, String Key, String DefValue) {
        if (core != null) {
            return core.getPropertyLongValue(Section, Key, DefValue);
        }
        return -1;
    }

    @Override
    public void onResponse(String payload, String requestId) {
        // Receives core replies for ids that send registered. Each payload is wrapped and passed
        // to the callback loadItem stored, and replies for ids with no stored callback are
        // dropped.
        SdkResponse response = new SdkResponse(payload);
        ItemUpdateCallback listener = requestListeners.get(requestId);
        if (listener != null) {
            listener.onItem(response, requestId);
        }
    }

    @Override
    public void setProxyConfig(BinderSdkProxyConfig config) {
        if (config != null) {
            // The first argument turns the proxy on. With a null config, the call instead passes
            // false, zero and empty values for every setting.
            core.reconnectWithProxy(true,
                    config.httpEnabled,
                    config.socket5Enabled,
                    config.httpsEnabled,
                    config.isSuccessed,
                    config.tryCounts,
                    config.proxy,
                    config.port,
                    config.authentication,
                    config.name,
                    config.pass);
        } else {
            core.reconnectWithProxy(false,
                    false,
                    false,
                    false,
                    false,
                    0,
                    "",
                    0,
                    false,
                    "",
                    "");
        }
    }

    @Override
    public void removeSyncListener(SyncListener listener) {
        if (listener != null) {
            // Removing a listener that is not registered has no effect.
            userStateListeners.remove(listener);
        }
    }

    @Override
    public void removeConnectionListener(ConnectionListener cbk) {
        if (cbk != null) {
            connectionStateListeners.remove(cbk);
        }
    }

    @Override
    public void setBundleCallback(BundleCallback bundleCallback) {
        // A non-null callback subscribes at once, but subscribeNotification refuses if already
        // subscribed or if no core exists yet. In that case initialize subscribes later, since the
        // callback is stored first.
        notificationListener = bundleCallback;
        if (bundleCallback != null) {
            subscribeNotification();
        }
    }

    @Override
    public void setDataCallback(DataCallback storageCallback) {
        storageListener = storageCallback;
    }

    @Override
    public void setPairCallback(PairCallback callback) {
        groupStateListener = callback;
    }

    @Override
    public void setRecurrenceEventSource(RecurrenceEventSource callback) {
        coreCallback = callback;
        if (core != null) {
            core.setRecurrenceEventSource(coreCallback);
        }
    }

    @Override
    public void setKeyChainStore(KeyChainStore store) {
        coreListener = store;
        if (core != null) {
            core.setKeyChainStore(coreListener);
        }
    }

    @Override
    public void setToken(String filePath) {
        if (filePath == null) {
            LogUtil.logWarn(TAG, "<filePath> cannot be null!");
            return;
        }

        SdkRequest req = new SdkRequest("UPLOAD_CRASH_REPORT_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.putData("crash_file", filePath);
        LogUtil.logInfo(TAG, "uploadCrashReport(), req=" + req);

        // Sends the given path as crash_file in a fire-and-forget request; the core's result is
        // ignored.
        core.sendRequest(req, false);
    }

    @Override
    public void setKeyValue(String token, String appId) {
        // Passes null for both vendor fields, and login leaves out empty fields.
        login(token, null, null, appId);
    }

    @Override
    public void login(String token, String vendorName, String vendorId, String appId) {
        LogUtil.logInfo(TAG, "updateDeviceToken(), vendor=" + vendorName + ", extra=" + vendorId
                + ", packageName=" + appId);
        SdkRequest req = new SdkRequest("UPDATE_DEVICE_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        // device_token is always put, even when it is empty, while vendor, vendor_ext and app_id
        // are added only when non-empty.
        if (!StringUtil.isNullOrEmpty(vendorName)) {
            req.putData("vendor", vendorName);
        }
        req.putData("device_token", token);
        if (!StringUtil.isNullOrEmpty(vendorId)) {
            req.putData("vendor_ext", vendorId);
        }
        if (!StringUtil.isNullOrEmpty(appId)) {
            req.putData("app_id", appId);
        }
        core.sendRequest(req, false);
    }

    @Override
    public void connect() {
        LogUtil.logInfo(TAG, "saveCacheToDisk() start");
        if (core == null) {
            LogUtil.logError(TAG, "connect() invalid SDK");
            return;
        }
        SdkRequest saveCacheRequest = new SdkRequest("SAVE_CACHE");
        String requestId = UUID.randomUUID().toString();
        saveCacheRequest.setRequestId(requestId);
        // Sends SAVE_CACHE with a random id and ignores the result.
        core.sendRequest(saveCacheRequest, false);
    }

    @Override
    public SdkResponse sendRequest(SdkRequest request, ItemCallback listener) {
        return sendRequest(request, listener, false);
    }

    /**
     * Registers a listener under the request id before sending, so a later core reply can find it.
     * Both that listener and the immediate result follow one rule: a finished response removes the
     * listener and goes to the callback, and a pending one reaches the callback only when the
     * request asks for progress. It returns the immediate response, or null without a core.
     */
    private SdkResponse sendRequest(final SdkRequest request, final ItemCallback listener,
                                    boolean sync) {
        checkMainThread();

        if (core == null) {
            LogUtil.logError(TAG, "sendRequest->Invalid SDK!");
            return null;
        }

        Log.d(TAG, "sendRequest: request={}", request);

        core.registerOnResponseListener(request.getRequestId(), new ResponseListener() {
            @Override
            public void onResponse(String payload, String requestId) {
                Log.d(TAG, "sendRequest: response={}", payload);
                SdkResponse response = new SdkResponse(payload);
                if (response.isFinished()) {
                    core.unregisterOnResponseListener(requestId);
                    if (listener != null) {
                        listener.onItem(response, requestId);
                    }
                } else if (response.isPending()) {
                    if (listener != null && request.isReportProgress()) {
                        listener.onItem(response, request.getRequestId());
                    }
                }
            }
        });

        SdkResult result = core.sendRequest(request, sync);
        // The immediate result may already be final. In that case the listener registered above is
        // removed right away, and no later core reply for this id is handled here.
        SdkResponse response = new SdkResponse(result.getCode().getCode(), result.getPayload());

        if (response.isFinished()) {
            core.unregisterOnResponseListener(request.getRequestId());
            if (listener != null) {
                listener.onItem(response, request.getRequestId());
            }
        } else if (response.isPending()) {
            if (listener != null && request.isReportProgress()) {
                listener.onItem(response, request.getRequestId());
            }
        }
        return response;
    }

    @Override
    public void send(SdkRequest request) {
        // Unlike sendRequest, replies go through this object's onResponse. The listener is not
        // removed when a response finishes, so the subscription keeps receiving until unregister.
        checkMainThread();

        if (core == null) {
            LogUtil.logError(TAG, "sendLongRequest invalid SDK or listener");
            return;
        }

        Log.v("###", "sendLongRequest: request={}", request);
        request.setSubscribe(true);
        core.registerOnResponseListener(request.getRequestId(), this);
        SdkResult result = core.sendRequest(request, false);
        // Make up a update for the subscriber
        ItemUpdateCallback listener = requestListeners.get(request.getRequestId());
        if (listener != null) {
            SdkResponse response = new SdkResponse(result.getPayload());
            listener.onItemUpdated(response, request.getRequestId());
        }
    }

    @Override
    public void loadItem(String requestId, ItemUpdateCallback listener) {
        LogUtil.logInfo(TAG, "registerSubscribeListener requestId=" + requestId + " listener="
                + listener);
        // The first callback for an id wins. Later calls with the same id are ignored until
        // unregister removes the entry.
        ItemUpdateCallback itemUpdateCallback = requestListeners.get(requestId);
        if (itemUpdateCallback == null) {
            requestListeners.put(requestId, listener);
        }
    }

    @Override
    public ArrayList<String> getListValues(String Section, String Key, String DefValue) {
        if (core != null) {
            return core.getPropertyStringArrayValue(Section, Key, DefValue);
        }
        return null;
    }

    @Override
    public void setBooleanOption(String componentName, boolean enabled) {
        // setBooleanOption and setActive write the same map, so isEnabled reads values set through
        // either one.
        featureFlags.put(componentName, enabled);
    }

    @Override
    public void setActive(String key, boolean active) {
        featureFlags.put(key, active);
    }

    private void updateNetworkType(Context context) {
        NetworkStatus status = NetworkUtils.getNetworkStatus(context);

        // NET_NO maps to NONE and NET_WIFI to WIFI. Every other status falls back to WAN.
        NetworkType network_type = NetworkType.WAN;
        switch (status) {
            case NET_NO:
                network_type = NetworkType.NONE;
                break;
            case NET_WIFI:
                network_type = NetworkType.WIFI;
                break;
        }

        // The value is stored in the shared NetworkNotifier. Through update, this object passes
        // network type notifications from the notifier on to the core.
        NetworkNotifier.getInstance().setNetworkType(network_type);
    }
}
