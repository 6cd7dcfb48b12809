package com.belrazo.meetsdk.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Proxy settings for meetings are read again on every network change: each connectivity
 * broadcast reaches the listener once, however often the monitor is started.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Test
    public void eachNetworkChangeIsReportedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        final int[] changes = new int[1];
        NetworkMonitor monitor = NetworkMonitor.create(app, new NetworkMonitor.Listener() {
            @Override
            public void onNetworkChanged() {
                changes[0]++;
            }
        });
        monitor.start();
        monitor.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, changes[0]);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes[0]);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, changes[0]);
    }
}
