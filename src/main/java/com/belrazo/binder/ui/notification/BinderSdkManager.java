/*
 * Keeps one process-wide holder for the shared SDK instance and configures it. setContext creates
 * a private cache folder. initSdk then builds a BinderSdkConfig from the provider holder, the
 * native library location and that cache path, and initializes the SDK. initSdk only reads
 * cachePath and never sets it, so without an earlier setContext the config carries a null cache
 * path. The manager registers itself as the SDK's bundle callback and turns each bundle into a
 * broadcast limited to this app's package. shutdown releases the SDK and clears notification
 * state.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.app.DbPassKeyChain;
import com.belrazo.binder.ui.app.ProviderHolder;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import dalvik.system.BaseDexClassLoader;

import java.io.File;

public class BinderSdkManager implements BinderSdkApi.BundleCallback {

    private static final String logTag = "e";
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile BinderSdkManager instance;
    /**
     * Assigned at the end of initSdk and set back to null by shutdown.
     */
    private BinderSdkApi sdk;

    private Context context;
    /**
     * Source of the app key, version code, app id and server URL; initSdk returns early when it is
     * null.
     */
    private ProviderHolder bizServerFactory;
    /**
     * Written only by initCacheDir; read by initSdk and by getCachePath.
     */
    private String cachePath;

    /**
     * Creates the cache folder under the app's files directory and migrates existing data into it.
     */
    private void initCacheDir() {
        // The same folder name is passed to the migration call below.
        File cacheFolder = new File(context.getFilesDir(), "binder.data.remote");
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
        cachePath = cacheFolder.getAbsolutePath();

        // Runs on every setContext call, including when the folder already existed.
        AppUiUtils.migrateToInternalStorage(context, cachePath, "binder.data.remote");
    }

    /**
     * Returns the directory that holds the mxisdkcore library, or null when the class loader
     * cannot locate it; initSdk then falls back to ApplicationInfo.nativeLibraryDir. For example,
     * a library found at /data/app/x/lib/arm64/libmxisdkcore.so yields /data/app/x/lib/arm64.
     */
    private String findNativeLibraryDir() {
        // find library path from ClassLoader first
        String path = findLibraryPath("mxisdkcore");
        if (path == null) {
            return null;
        }

        File file = new File(path);
        return file.getParent();
    }


    /**
     * Reads the static instance directly, so getInstance must already have created it, or this
     * throws a NullPointerException.
     */
    static String getCachePath() {
        return instance.cachePath;
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * check is repeated inside it so that two racing callers create one object.
     */
    public static BinderSdkManager getInstance() {
        if (BinderSdkManager.instance == null) {
            synchronized (BinderSdkManager.class) {
                if (BinderSdkManager.instance == null) {
                    BinderSdkManager.instance = new BinderSdkManager();
                }
            }
        }
        return BinderSdkManager.instance;
    }

    /**
     * Builds "appKey/6.1.1/versionCode/model/release". When bizServerFactory is null, the first
     * and third fields are left empty, giving for example "/6.1.1//Pixel/13".
     */
    private String buildUserAgent() {

        StringBuffer userAgent = new StringBuffer();
        if (null != bizServerFactory) {
            userAgent.append(bizServerFactory.getProvider().getAppKey());
        }
        userAgent.append("/");
        userAgent.append("6.1.1");
        userAgent.append("/");
        if (null != bizServerFactory) {
            userAgent.append(bizServerFactory.getProvider().getVersionCode());
        }
        userAgent.append("/");
        userAgent.append(android.os.Build.MODEL);
        userAgent.append("/");
        userAgent.append(android.os.Build.VERSION.RELEASE);

        return userAgent.toString();
    }


    /**
     * Sets the context and prepares the cache folder used by initSdk().
     *
     * @param context the context
     */
    void setContext(Context context) {
        // Replaced again by initSdk, which stores its own context argument.
        this.context = context;
        initCacheDir();
    }

    /**
     * Stores the context and factory even when the factory is null, but the SDK is configured only
     * when a factory is present.
     */
    public void initSdk(final Context context, final ProviderHolder bizServerFactory) {
        this.context = context;
        this.bizServerFactory = bizServerFactory;
        if (this.bizServerFactory == null) {
            Log.e(logTag, "createBinderSDK: no BizServerFactory implementation!");
            return;
        }

        // Load flag settings before SDK initialization.
        FlagManager.getInstance().setContext(context);

        // Initialize log tracer.
        MXTracer.setNativeLogListener(new OnNativeLogListener() {
            @Override
            public void onOutputLocalLog(String tag, MXLogLevel level, String msg) {
                // Info maps to debug output; any level not listed in the switch is dropped.
                switch (level) {
                    case Info:
                        Log.d(tag, msg);
                        break;
                    case Warn:
                        Log.w(tag, msg);
                        break;
                    case Error:
                        Log.e(tag, msg);
                        break;
                }
            }
        });

        // SDK config object.
        BinderSdkConfig sdkConfig = new BinderSdkConfig();
        BinderSdkCertConfig certConfig = new BinderSdkCertConfig();
        // false keeps certificate validation on, so bad certificates are not ignored.
        certConfig.ignorBadCert = false;
        sdkConfig.certConfig = certConfig;

        // The appName field carries the user-agent string built above.
        sdkConfig.appName = buildUserAgent();

        // Native library directory.
        sdkConfig.nativeLibraryDir = findNativeLibraryDir();
        // A null result from the class loader lookup falls back to the directory the platform
        // reports for the app.
        if (sdkConfig.nativeLibraryDir == null) {
            sdkConfig.nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        }

        // Cache directory for the SDK.
        sdkConfig.cachePath = cachePath;

        // Set host domain URLs.
        sdkConfig.domainUrl = this.bizServerFactory.getProvider().getAppId();
        // domainUrl takes the provider's app id and domainWss takes its server URL.
        sdkConfig.domainWss = this.bizServerFactory.getProvider().getServerUrl();

        // Turn off data subscription.
        sdkConfig.isSubscriptionDataOff = true;

        // Set the key chain, initialize the SDK and set the bundle callback.
        sdk = SdkHolder.getSdk();
        // The key chain store is set before initialize, and the bundle callback is registered only
        // after initialize returns.
        sdk.setKeyChainStore(new DbPassKeyChain(context));
        sdk.initialize(context, sdkConfig);
        sdk.setBundleCallback(this);
    }

    /**
     * Calling shutdown twice is harmless for the SDK because sdk is nulled after cleanup;
     * NotificationHelper.cleanup runs on every call.
     */
    public void shutdown() {
        Log.e(logTag, "cleanup");
        if (sdk != null) {
            sdk.cleanup();
            sdk = null;
        }

        NotificationHelper.cleanup();
    }

    @Override
    public void onBundle(Bundle bundle) {
        // Uses the context stored by setContext or initSdk, so one of them must have run before a
        // bundle arrives.
        Intent intent = new Intent("com.belrazo.push.intent.RECEIVE");
        intent.setPackage(context.getPackageName()); // Deliver only to this app.
        // The empty "belrazo" extra marks the broadcast as coming from this SDK.
        intent.putExtra("belrazo", "");
        // Bundle keys are added after the marker, so a bundle key named "belrazo" replaces the
        // empty marker value.
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Returns null when the app class loader is not a BaseDexClassLoader, or when findLibrary
     * cannot locate the named library.
     */
    private String findLibraryPath(String name) {
        ClassLoader classLoader = context.getApplicationContext().getClassLoader();
        if (classLoader instanceof BaseDexClassLoader) {
            BaseDexClassLoader dexClassLoader = (BaseDexClassLoader) classLoader;
            return dexClassLoader.findLibrary(name);
        }
        return null;
    }
}
