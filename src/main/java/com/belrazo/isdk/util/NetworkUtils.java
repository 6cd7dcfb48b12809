package com.belrazo.isdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from the connectivity service.
 */
public class NetworkUtils {

    public enum NetworkStatus {
        NET_NO,
        NET_WIFI,
        NET_MOBILE
    }

    public static NetworkStatus getNetworkStatus(Context context) {
        if (context == null) {
            return NetworkStatus.NET_NO;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NetworkStatus.NET_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkStatus.NET_WIFI;
        }
        return NetworkStatus.NET_MOBILE;
    }
}
