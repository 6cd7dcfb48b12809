/*
 * Translates connection-state events from the SDK instance held by SdkHolder into the integer
 * status codes declared here, and passes them to a caller's Callback. A caller registers with
 * addConnectionStateListener and later unregisters with removeConnectionStateListener. The two
 * share the connectionListener field, so only the listener most recently added through this helper
 * can be removed.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.isdk.BinderSdkApi;

public class ConnectionStatusHelper {
    //public Constants
    public static final int CONNECTION_STATUS_NOWORK = 0;
    public static final int CONNECTION_STATUS_CONNECTED = 1;
    public static final int CONNECTION_STATUS_DISCONNECTED = 2;
    public static final int CONNECTION_STATUS_CONNECTING = 3;

    private final BinderSdkApi connectionManager;
    /**
     * Holds the listener last handed to the SDK. Removal resets it to null, so a second removal
     * call does nothing.
     */
    private BinderSdkApi.ConnectionListener connectionListener;

    public ConnectionStatusHelper() {
        this.connectionManager = SdkHolder.getSdk();
    }

    /**
     * Each call builds a new listener and overwrites the field, so a listener from an earlier call
     * can no longer be removed through this helper. A null callback is tolerated: events still
     * arrive, but nothing is reported.
     */
    public void addConnectionStateListener(final Callback<Integer> callback) {
        connectionListener = new BinderSdkApi.ConnectionListener() {
            @Override
            public void onConnectionChanged(BinderSdkApi.ConnectionState state, BinderSdkApi.ProxyErrorType pet, BinderSdkApi.ErrorType et) {
                switch (state) {
                    case NONE:
                        if (null != callback) {
                            callback.onCompleted(CONNECTION_STATUS_NOWORK);
                        }
                        break;
                    case CONNECTED:
                        if (null != callback) {
                            callback.onCompleted(CONNECTION_STATUS_CONNECTED);
                        }
                        break;
                    case DISCONNECTED:
                        if (null != callback) {
                            callback.onCompleted(CONNECTION_STATUS_DISCONNECTED);
                        }
                        break;
                    // Both states report CONNECTION_STATUS_CONNECTING (3), so a caller cannot tell
                    // a first connect from a reconnect.
                    case CONNECTING:
                    case RECONNECTING:
                        if (null != callback) {
                            callback.onCompleted(CONNECTION_STATUS_CONNECTING);
                        }
                        break;
                    // Any other state leaves the callback uncalled.
                    default:
                        break;
                }
            }
        };
        connectionManager.setConnectionListener(connectionListener);
    }

    public void removeConnectionStateListener() {
        if (null != connectionListener) {
            connectionManager.removeConnectionListener(connectionListener);
            connectionListener = null;
        }
    }

}
