/*
 * Keeps process-wide static state: one lazily created SDK instance, an Android Context and a token
 * string. getSdk builds the instance on first use through createSdk. createSdk also routes the
 * SDK's native log output to the app logger by level. setContext and setToken only store values
 * for their getters.
 */
package com.belrazo.binder.core;

import android.content.Context;

import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.impl.BinderSdkImpl;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.util.Log;

public class SdkHolder {

    private static volatile BinderSdkApi sdk;

    private static Context context;

    private static String token;

    public static void setContext(Context context) {
        SdkHolder.context = context;
    }

    public static BinderSdkApi getSdk() {
        // The first call that finds no instance creates one, and later calls return the stored
        // instance.
        if (sdk == null)
            sdk = createSdk();

        return sdk;
    }

    public static Context getContext() {
        return context;
    }

    public static String getToken() {
        return token;
    }

    public static BinderSdkApi createSdk() {
        // Each call builds a new BinderSdkImpl and stores it, so calling createSdk directly
        // replaces the instance held here.
        synchronized (BinderSdkApi.class) {
            BinderSdkImpl sdkImpl = new BinderSdkImpl();
            MXTracer.setNativeLogListener(new OnNativeLogListener() {
                @Override
                public void onOutputLocalLog(String tag, MXLogLevel level, String message) {
                    // Info maps to debug level. Any level not listed falls through the switch
                    // without being logged.
                    switch (level) {
                        case Info:
                            Log.d(tag, message);
                            break;
                        case Warn:
                            Log.w(tag, message);
                            break;
                        case Error:
                            Log.e(tag, message);
                            break;
                    }
                }
            });
            sdk = sdkImpl;
            return sdkImpl;
        }
    }

    public static void setToken(String newToken) {
        token = newToken;
    }
}
