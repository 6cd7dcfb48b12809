package com.belrazo.meetsdk.network;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells its listener each time the device's network changes, so that the meeting proxy settings
 * can be read again.
 */
public class NetworkMonitor {

    public interface Listener {
        void onNetworkChanged();
    }

    private final Application application;
    private final Listener listener;
    private BroadcastReceiver receiver;

    private NetworkMonitor(Application application, Listener listener) {
        this.application = application;
        this.listener = listener;
    }

    public static NetworkMonitor create(Application application, Listener listener) {
        return new NetworkMonitor(application, listener);
    }

    public synchronized void start() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky broadcast delivered on registering is the current state, not a
                // change.
                if (!isInitialStickyBroadcast()) {
                    listener.onNetworkChanged();
                }
            }
        };
        application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
