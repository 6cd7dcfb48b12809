/*
 * Process-wide singleton Observable that holds the last reported network type. setNetworkType logs
 * every call but notifies observers, passing the new type, only when that type differs by
 * reference from the stored one. The stored type starts as null, so the first non-null value
 * always notifies, and setting null again while it is still null does not.
 */
package com.belrazo.isdk.network;

import com.belrazo.isdk.BinderSdkApi.NetworkType;
import com.belrazo.isdk.util.LogUtil;

import java.util.Observable;

/**
 * Holds the current network type and notifies observers when it changes.
 */
public class NetworkNotifier extends Observable {

    private static final NetworkNotifier instance = new NetworkNotifier();

    private NetworkType networkType = null;

    // Singleton via private constructor
    private NetworkNotifier() {
    }

    public static NetworkNotifier getInstance() {
        return instance;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(NetworkType newType) {
        LogUtil.logInfo("NetworkNotifier", "setNetworkType(), old type=" + this.networkType + ", new type=" + newType);

        if (this.networkType != newType) {
            this.networkType = newType;
            // Observable.notifyObservers does nothing unless setChanged was called first.
            super.setChanged();
            super.notifyObservers(newType);
        }
    }
}
