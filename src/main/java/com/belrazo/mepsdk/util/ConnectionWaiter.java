/*
 * Runs onConnected once the shared SessionManager reports a connection, either at once from start
 * or when a connected event arrives, and otherwise runs onTimeout after the wait, 5000 ms by
 * default. Each path removes the other's trigger: a connection cancels the pending timeout, and
 * the timeout unregisters the listener.
 */
package com.belrazo.mepsdk.util;

import android.os.Handler;

import com.belrazo.core.SessionManager;

public abstract class ConnectionWaiter {

    public void start() {
        if (connection.isConnected()) {
            onConnected();
        } else {
            connection.addConnectionListener(connectionListener);
            handler.postDelayed(timeoutTask, timeoutMillis);
        }
    }

    public void onTimeout() {
    }

    protected abstract void onConnected();

    public ConnectionWaiter() {
        this(5000);
    }

    private ConnectionWaiter(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Handler() binds to the Looper of the thread constructing the waiter, so the timeout runs on
     * that thread and construction needs a Looper thread.
     */
    private final Handler handler = new Handler();
    private final SessionManager connection = SessionManager.getInstance();

    private final SessionManager.ConnectionListener connectionListener = new SessionManager.ConnectionListener() {
        @Override
        public void onConnectedChanged(boolean tobeConnected) {
            // Disconnected events are ignored and the wait continues.
            if (tobeConnected) {
                handler.removeCallbacks(timeoutTask);
                connection.removeConnectionListener(connectionListener);
                onConnected();
            }
        }
    };

    private final int timeoutMillis;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            connection.removeConnectionListener(connectionListener);
            onTimeout();
        }
    };
}
