package com.belrazo.binder.ui.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ProviderHolder;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.util.Log;

/**
 * Keeps the push connection: on START_NOTIFICATION it starts the binder SDK of BinderSdkManager
 * against the given domains, which then relays each push as an app-private broadcast.
 */
public class MXRemoteNotificationService extends Service {
    private static final String TAG = "MXRemoteNotificationService";
    private boolean started;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "belrazo.intent.action.START_NOTIFICATION".equals(intent.getAction())
                && !started) {
            String baseDomain = intent.getStringExtra("belrazo.push.base_domain");
            ProviderHolder servers;
            if (!TextUtils.isEmpty(baseDomain)) {
                servers = new SDKBizServerFactory(baseDomain);
            } else {
                servers = new SDKBizServerFactory(intent.getStringExtra("belrazo.push.https_domain"),
                        intent.getStringExtra("belrazo.push.wss_domain"));
            }
            Log.i(TAG, "start push connection");
            BinderSdkManager.getInstance().setContext(getApplicationContext());
            BinderSdkManager.getInstance().initSdk(getApplicationContext(), servers);
            started = true;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (started) {
            BinderSdkManager.getInstance().shutdown();
            started = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
