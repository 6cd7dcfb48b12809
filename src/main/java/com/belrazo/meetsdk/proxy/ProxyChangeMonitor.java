/*
 * Watches for the system proxy-change broadcast and forwards each one to a listener. create stores
 * the context and listener, and start registers the receiver, so nothing is delivered before
 * start. Repeated start calls register only once because the receiver field acts as the guard.
 */
package com.belrazo.meetsdk.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 代理变更监视器
 */
public class ProxyChangeMonitor {
    private ProxyReceiver proxyConfig;
    private Listener listener;
    private Context context;

    private ProxyChangeMonitor(final Context context) {
        this.context = context;
    }

    private void notifyChanged() {
        // With a null listener, broadcasts are received but ignored.
        if (this.listener != null) {
            this.listener.onProxyChanged();
        }
    }

    private void registerReceiver() {
        if (proxyConfig != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PROXY_CHANGE");
        proxyConfig = new ProxyReceiver();
        // Registering on the application context ties the receiver to the process rather than to
        // the passed component. With no handler given, onReceive runs on the main thread.
        context.getApplicationContext().registerReceiver(proxyConfig, filter);
    }

    public static ProxyChangeMonitor create(final Context context, final Listener listener) {
        ProxyChangeMonitor monitor = new ProxyChangeMonitor(context);
        monitor.listener = listener;
        return monitor;
    }

    public void start() {
        registerReceiver();
    }

    public interface Listener {
        void onProxyChanged();
    }

    /**
     * 代理改变广播接收器
     */
    private class ProxyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The filter admits only this action; the check repeats it.
            if (intent.getAction().equals("android.intent.action.PROXY_CHANGE")) {
                ProxyChangeMonitor.this.notifyChanged();
            }
        }
    }
}
