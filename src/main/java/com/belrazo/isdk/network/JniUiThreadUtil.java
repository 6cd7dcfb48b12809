/*
 * Moves a call onto the main thread. postMessage queues a task on a Handler bound to the main
 * looper and returns at once. When that task runs, the four values reach the native
 * onUIPostMessage unchanged, by way of onPostMessage.
 */
package com.belrazo.isdk.network;

import android.os.Handler;
import android.os.Looper;

public class JniUiThreadUtil {
    private final Handler mHandler;
    public JniUiThreadUtil()
    {
        mHandler = new Handler(Looper.getMainLooper());
    }

    void onPostMessage(long param1, long param2, long cb, long cb_owner)
    {
        onUIPostMessage(param1, param2, cb, cb_owner);
    }

    public void postMessage(final long param1, final long param2,
                                          final long cb, final long cb_owner)
    {
        mHandler.post( new Runnable() {
            @Override
            public void run() {
                onPostMessage(param1, param2, cb, cb_owner);
            }
        } );
    }

    private native void onUIPostMessage(long param1, long param2, long cb, long cb_owner);
}
