// Stand-in for the support library's LocalBroadcastManager under the name the code uses; each member hands on to it.
package android.support.v4.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class g_2 {
    private final LocalBroadcastManager manager;

    private g_2(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static g_2 a(Context context) {
        return new g_2(LocalBroadcastManager.getInstance(context));
    }

    public boolean a(Intent intent) {
        return manager.sendBroadcast(intent);
    }

    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void a(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}
