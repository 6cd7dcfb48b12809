/*
 * Declares the client surface of the SDK. It covers lifecycle calls from initialize and connect or
 * login through reconnect, disconnect and cleanup, listeners for connection and sync state, and
 * callbacks for bundles, key-value pairs and data. It also covers request sending and value
 * lookups. Requests go out as SdkRequest and come back as SdkResponse, either returned directly or
 * handed with a request id to an ItemCallback. The nested enums carry the states and error kinds
 * that the two listeners report.
 */
package com.belrazo.isdk;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.isdk.core.KeyChainStore;
import com.belrazo.isdk.core.RecurrenceEventSource;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;

import java.util.ArrayList;

public interface BinderSdkApi {

    void initialize(Context context, BinderSdkConfig config);

    void cleanup();

    void setProxyConfig(BinderSdkProxyConfig proxyConfig);

    void connect();

    void login(String userName, String password, String domainId, String platformId);

    void reconnect();

    void disconnect();

    String getSessionToken();

    void setConnectionListener(ConnectionListener ls);

    void setSyncListener(SyncListener ls);

    void removeConnectionListener(ConnectionListener ls);

    void removeSyncListener(SyncListener ls);

    ConnectionState getConnectionState();

    SyncState getSyncState();

    void setBundleCallback(BundleCallback callback);

    void setPairCallback(PairCallback callback);

    void setDataCallback(DataCallback callback);

    String getUserId();


    void unregister(String userId);

    interface DataCallback {
        void onData(Bundle bundle);

        void onError(int error, String msg);
    }

    interface ItemCallback {
        void onItem(SdkResponse response, String requestId);
    }

    /**
     * Adds a second notification for later updates of an item already delivered through onItem;
     * loadItem takes this richer form.
     */
    interface ItemUpdateCallback extends ItemCallback {
        void onItemUpdated(SdkResponse response, String requestId);
    }

    interface BundleCallback {
        void onBundle(Bundle result);
    }

    /*
     * @@@: Key-Value callback.
     */
    interface PairCallback {

        void onPair(String key, String value);
    }

    /**
     * @Note: Connection State.
     */
    enum ConnectionState {
        NONE,
        CONNECTING,
        DISCONNECTED,
        CONNECTED,
        RECONNECTING
    }

    /**
     * @Note: Sync State.
     */
    enum SyncState {
        NONE,
        OFFLINE,
        ONLINE,
        WEAK_FROM_DISK,
        SYNC_WITH_SERVER
    }

    enum ErrorType {
        NONE(0),
        ERROR_TYPE_APPLICATION(10),
        ERROR_TYPE_NETWORK(20),
        ERROR_TYPE_PROXY(30),
        ERROR_TYPE_SYSTEM(40),
        ERROR_TYPE_PROTOBUF(50);

        ErrorType(int code) {

        }
    }

    enum ProxyErrorType {
        NONE(0),
        PROXY_PASSWD(13),
        PROXY_FAILED(9),
        PROXY_DENIED(4),
        OTHER(100);

        ProxyErrorType(int code) {

        }
    }

    /**
     * Unlike the other enums here, each constant keeps its number so getValue can return it, for
     * example MOBILE gives 3.
     */
    enum NetworkType {
        NONE(0),
        WIFI(1),
        WAN(2),
        MOBILE(3);

        private int value;

        NetworkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Each change reports the new state together with both a proxy error and a general error kind,
     * so a listener can tell which kind of failure went with the change.
     */
    interface ConnectionListener {
        void onConnectionChanged(ConnectionState connState, ProxyErrorType prxErr, ErrorType errType);
    }

    interface SyncListener {
        void onSyncStateChanged(SyncState syncState, int errCode);
    }

    @Deprecated
    void setKeyValue(String key, String value);

    boolean isEnabled(String key);

    void setActive(String key, boolean active);

    /**
     * Both send variants take the same callback type and return an SdkResponse;
     * SdkRequest.setRequestId writes the request_id key that SdkResponse.getRequestId reads back.
     */
    SdkResponse sendRequest(SdkRequest request, BinderSdkApi.ItemCallback callback);

    SdkResponse sendRequestAsync(SdkRequest request, BinderSdkApi.ItemCallback callback);

    void loadItem(String objectId, BinderSdkApi.ItemUpdateCallback callback);

    void setBooleanOption(String option, boolean value);

    boolean isConnected();

    /**
     * containsValue and the typed getters below all address a value by the same triple of object
     * id, item id and key.
     */
    boolean containsValue(String objectId, String itemId, String key);

    void setRecurrenceEventSource(RecurrenceEventSource source);

    void send(SdkRequest request);

    String getStringValue(String objectId, String itemId, String key);

    int getIntValue(String objectId, String itemId, String key);

    long getLongValue(String objectId, String itemId, String key);

    ArrayList<String> getListValues(String objectId, String itemId, String key);

    void setKeyChainStore(KeyChainStore keyChainStore);


    void setToken(String token);

}
