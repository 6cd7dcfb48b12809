/*
 * Holds a single process-wide controller that owns the Application and the providers the app
 * supplies, brings up the app layer in initialize2 and then the core SDK in initInternalSdk, and
 * reacts to the SDK's connection, sync, pairing and error callbacks and to network changes. Static
 * helpers reach resources, strings and preferences through the held Application and throw until it
 * is set. The order of calls matters: set the ProviderHolder and the Application, call initialize2
 * to create the data folder and start the monitors, then call initInternalSdk, which reads that
 * folder and the current proxy. Proxy settings move from ConfigHolder into the SDK either at init
 * time or through applyProxyConfig, whose queued event fires on the next CONNECTED state. cleanup2
 * undoes either the per-user state or, when passed true, the whole SDK setup so that
 * initialization can run again.
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.bundled.BundledEmojiCompatConfig;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.cache.CacheManager;
import com.belrazo.binder.orgcap.AppConfig;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.pagemenu.PageAction;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.UserCapabilityManager;
import com.belrazo.binder.lifecycle.AppLifecycleTracker;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.FileArchiver;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXProxyAuthorizationDialog;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.BinderSdkApi.ConnectionState;
import com.belrazo.isdk.BinderSdkApi.ErrorType;
import com.belrazo.isdk.BinderSdkApi.ProxyErrorType;
import com.belrazo.isdk.BinderSdkApi.SyncState;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.BinderSdkProxyConfig;
import com.belrazo.isdk.core.RecurrenceEventSource;
import com.belrazo.meetsdk.proxy.ConfigHolder;
import com.belrazo.meetsdk.network.NetworkMonitor;
import com.belrazo.meetsdk.proxy.ProxyChangeMonitor;
import com.belrazo.meetsdk.session.MeetSessionManager;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXNativeCrashLogger;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.util.Log;

import dalvik.system.BaseDexClassLoader;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * Implements the SDK's data, pair, sync and connection callbacks and the network monitor's
 * listener, so one instance receives all of them once initInternalSdk and initialize2 register it.
 */
public class BinderSdkController implements BinderSdkApi.DataCallback, BinderSdkApi.PairCallback,
        BinderSdkApi.SyncListener, BinderSdkApi.ConnectionListener, NetworkMonitor.Listener {
    private static final String TAG = "b";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object. Most
     * static helpers read instance.application through this field and throw when either is null.
     */
    private static volatile BinderSdkController instance = null;
    /**
     * Static, so it survives cleanup. It is set from the SDK on each non-NONE sync state, read
     * from and written to the "last_user" preferences, and reset by clearLastUserId.
     */
    private static String lastUserId;
    /**
     * Fallback context for getActiveContext when the lifecycle tracker has no current activity. It
     * is guarded by the class lock through the synchronized accessors.
     */
    private static Activity currentActivity;
    private Application application;
    /**
     * Absolute path of filesDir/binder.data, set by initAppFolder. getAppDataFolder throws while
     * it is null, and initInternalSdk passes it to the SDK as the cache path.
     */
    private String appFolder;
    /**
     * Set in initialize2. getCacheFolder falls back to the application's cache dir when it is
     * null, and getPicturesDir uses it when the storage dir is empty.
     */
    private File cacheDir;

    /**
     * Passed to the SDK as its recurrence event source in initInternalSdk, so setCoreSdkClient has
     * to come before that call.
     */
    private RecurrenceEventSource coreSdkClient;
    /**
     * The network monitor that initialize2 starts with this object as its listener.
     */
    private NetworkMonitor meetSdk;
    /**
     * Must be set before initialize2 and initInternalSdk, since both stop early without it. It
     * supplies the user agent fields and the SDK domain config.
     */
    private ProviderHolder bizServerFactory;
    private ViewProviderHolder clientCallback;
    /**
     * onPair forwards valid pairs here when this field is non-null.
     */
    private BinderSdkApi.PairCallback userGroupListener;
    private ModelHolder serviceFactory;
    private String packageName;
    private ReadyListener listener;
    private List<Uri> pictureUris;
    private UserBinder userEntity;
    private EntityInfoProvider userInfoHolder;
    private NavigationHelper.Launcher uiCallback;
    private String serverHost;
    /**
     * appInitialized is set at the end of initialize2 and sdkInitialized at the end of
     * initInternalSdk. cleanup2(true) clears both so each init can run again.
     */
    private boolean appInitialized;
    private boolean sdkInitialized = false;
    /**
     * Read by isUiLocked. setUserInteractionEnabled writes it only when the value changes.
     */
    private boolean userInteractionEnabled;
    /**
     * Set from the ONLINE detail code in onSyncStateChanged and cleared by cleanup2(true).
     */
    private boolean forceUpgrading;
    private boolean authDialogShowing = false;
    /**
     * reconnectAllowed and retryCount gate the proxy warning in onConnectionChanged. A connect, a
     * non-proxy disconnect or a real proxy change in onNetworkChanged resets them to true and 0.
     */
    private boolean reconnectAllowed = true;
    private int retryCount = 0;

    /**
     * Work deferred until the SDK reports CONNECTED.
     */
    private interface PendingAction {
        void run();
    }
    /**
     * Set by applyProxyConfig, then run and cleared on the next CONNECTED state. A later proxy
     * change replaces a task that has not run yet instead of queuing a second one.
     */
    private PendingAction pendingTask = null;

    /**
     * Asks the class loader for the path of the mxisdkcore library and returns its folder: for
     * example, .../lib/arm64/libmxisdkcore.so gives .../lib/arm64. Returns null when the loader
     * can't find it, and initInternalSdk then falls back to ApplicationInfo.nativeLibraryDir.
     */
    private String getNativeLibraryDir() {
        String libPath = this.findNativeLibrary("mxisdkcore");
        if (libPath == null) {
            return null;
        } else {
            File libFile = new File(libPath);
            return libFile.getParent();
        }
    }

    /**
     * Loads the application's label through the PackageManager. Like the other static getters
     * below, it throws RuntimeException until initialize2 or setApplication has given the
     * singleton an Application.
     */
    public static String getAppLabel() {
        if (instance != null && instance.application != null) {
            PackageManager packageManager = instance.application.getPackageManager();
            return instance.application.getApplicationInfo().loadLabel(packageManager).toString();
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public static ContentResolver getContentResolver() {
        if (instance != null && instance.application != null) {
            return instance.application.getContentResolver();
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public static Context getAppContext() {
        if (instance != null && instance.application != null) {
            return instance.application;
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Formats the current time as month-day-year followed by hours.minutes.seconds, so names built
     * from it are unique only to the second.
     */
    private static String getTimestampSuffix() {
        Date now = new Date();
        return org.apache.commons.lang3.time.DateFormatUtils.format(now, "MM-dd-yyyy.HH.mm.ss");
    }

    /**
     * Double-checked locking: the unlocked check keeps later calls cheap, and the second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static BinderSdkController getInstance() {
        if (instance == null) {
            synchronized(BinderSdkController.class) {
                if (instance == null) {
                    instance = new BinderSdkController();
                }
            }
        }

        return instance;
    }

    /**
     * Reads the language from the active context's configuration, so an activity with its own
     * locale takes precedence over the application.
     */
    public static String getLanguage() {
        if (instance != null && instance.application != null) {
            return getActiveContext().getResources().getConfiguration().locale.getLanguage();
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Null until readUserIdFromLocal2 or a sync state change sets it.
     */
    public static String getLastUserId() {
        return lastUserId;
    }

    public static String getAppPackageName() {
        if (instance != null && instance.application != null) {
            return instance.application.getPackageName();
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Uses the storage dir when it is non-empty and the cache dir otherwise. Creates a pictures
     * subfolder inside it and returns that path, or returns null when the chosen parent is null or
     * does not exist.
     */
    public static String getPicturesDir() {
        if (instance != null && instance.application != null) {
            File parentDir;
            String storageDir = getStorageDir();
            if (org.apache.commons.lang3.StringUtils.isEmpty(storageDir)) {
                parentDir = instance.cacheDir;
            } else {
                parentDir = new File(storageDir);
            }
            if (parentDir != null && parentDir.exists()) {
                File pictures = new File(parentDir, "pictures");
                if (!pictures.exists()) {
                    pictures.mkdirs();
                }
                return pictures.getAbsolutePath();
            }
            return null;
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Prefers the lifecycle tracker's current activity, then the activity stored by
     * setCurrentActivity, then the application. Callers check instance first, because this method
     * dereferences it when both activities are null.
     */
    private static Context getActiveContext() {
        Context context = AppLifecycleTracker.getInstance().getCurrentActivity();
        if (context == null) {
            context = getCurrentActivity();
        }

        return context == null ? instance.application : context;
    }

    /**
     * Returns what the SDK reports from getSessionToken. uploadCrashLogs moves crash archives into
     * this folder, and getPicturesDir uses it as the parent of the pictures folder.
     */
    public static String getStorageDir() {
        return SdkHolder.getSdk().getSessionToken();
    }

    /**
     * Synchronized on the class, like setCurrentActivity, so readers see the latest activity set
     * from any thread.
     */
    public synchronized static Activity getCurrentActivity() {
        return currentActivity;
    }

    private String buildUserAgent() {
        StringBuffer agent = new StringBuffer();
        if (bizServerFactory != null) {
            agent = agent.append(bizServerFactory.getProvider().getAppKey());
        }

        agent.append("/");
        agent.append("6.13.7.1");
        agent.append("/");
        if (bizServerFactory != null) {
            agent.append(bizServerFactory.getProvider().getVersionCode());
        }

        agent.append("/");
        agent.append(Build.MODEL);
        agent.append("/");
        agent.append(Build.VERSION.RELEASE);
        agent.append("/");
        agent.append("Android");
        return agent.toString();
    }

    /**
     * False when the singleton was never created; otherwise the flag set at the end of
     * initialize2.
     */
    public static boolean isInitialized() {
        return instance == null ? false : instance.appInitialized;
    }

    /**
     * Posts event 167 on the default holder. Only applyProxyConfig queues this, to run on the next
     * CONNECTED state.
     */
    private void postConnectionEvent() {
        PayloadHolder notifyEvent = new PayloadHolder(167);
        DefaultHolders.getDefaultHolder().post(notifyEvent);
    }

    /**
     * Copies ConfigHolder's proxy onto a BinderSdkProxyConfig field by field, with authorization
     * mapped to authentication. When no proxy is set, or its host is empty, it clears the SDK
     * proxy instead.
     */
    private void applyProxyConfig() {
        if (!this.sdkInitialized) {
            // We will apply the proxy settings later in SDK initialization.
            return;
        }
        if (ConfigHolder.getInstance().getProxy() != null
                && !org.apache.commons.lang3.StringUtils.isEmpty(ConfigHolder.getInstance().getProxy().proxy)) {
            NetworkProxy np = ConfigHolder.getInstance().getProxy();
            BinderSdkProxyConfig proxyConfig = new BinderSdkProxyConfig();
            proxyConfig.proxy = np.proxy;
            proxyConfig.port = np.port;
            proxyConfig.name = np.name;
            proxyConfig.pass = np.pass;
            proxyConfig.httpEnabled = np.httpEnabled;
            proxyConfig.httpsEnabled = np.httpsEnabled;
            proxyConfig.socket5Enabled = np.socket5Enabled;
            proxyConfig.authentication = np.authorization;
            SdkHolder.getSdk().setProxyConfig(proxyConfig);
        } else {
            SdkHolder.getSdk().setProxyConfig((BinderSdkProxyConfig)null);
        }

        // Queued in both branches, so the connection event is posted once after the SDK reconnects
        // under the new settings.
        pendingTask = new PendingAction() {
            @Override
            public void run() {
                BinderSdkController.this.postConnectionEvent();
            }
        };
    }

    public static void clearLastUserId() {
        lastUserId = null;
    }

    /**
     * Shows the warning only while the app is in the foreground; in the background it is dropped,
     * not deferred. Confirming does nothing beyond closing the dialog.
     */
    private void showProxyWarning() {
        if (application != null) {
            ForegroundTracker tracker = ForegroundTracker.getOrCreate(application);
            if (tracker.isInForeground()) {
                MXProxyAuthorizationDialog.show2(getAppContext(),
                        getLocalizedString(R.string.proxy_connection_warning), R.string.OK, new MXProxyAuthorizationDialog.DialogCallback() {
                            @Override
                            public void onConfirm() {
                            }
                        });
            }
        }

    }

    /**
     * Runs only while the network returned by getNetworkInfo(1) is connected. Otherwise the crash
     * files stay where they are until a later call.
     */
    private void uploadCrashLogs() {
        ConnectivityManager connMgr = (ConnectivityManager)this.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(1);
        if (wifi != null && wifi.isConnected()) {
            (new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Scans the app data folder. listFiles returns null when the folder is missing
                    // or unreadable, and that ends the task.
                    File lastCrashFiles = new File(BinderSdkController.this.getAppDataFolder());
                    File[] files = lastCrashFiles.listFiles();
                    if (files == null) {
                        return null;
                    } else {
                        File lastLogsFiles = new File(lastCrashFiles, "lastlogs.zip");

                        try {
                            File[] candidates = files;
                            // One try block wraps the whole loop, so the first IOException stops
                            // processing of every remaining file.
                            int count = files.length;

                            for(int index = 0; index < count; ++index) {
                                File file = candidates[index];
                                String filename = file.getName();
                                // Matches by substring, so any name containing .dmp or
                                // lastcrash.exception counts.
                                boolean isNativeDump = filename.indexOf(".dmp") != -1;
                                boolean isJavaException = filename.indexOf("lastcrash.exception") != -1;
                                if (isNativeDump || isJavaException) {
                                    // The name is built as android.xeshare.<appVersion>, then
                                    // -native.<encoded device> for native dumps, then
                                    // .crash.<timestamp>.
                                    StringBuffer archiveFileName = new StringBuffer();
                                    archiveFileName.append("android.xeshare.");
                                    archiveFileName.append(ViewUtils.getAppVersion(BinderSdkController.this.application));
                                    File deviceFile = null;
                                    if (isNativeDump) {
                                        archiveFileName.append("-native");
                                        String deviceInfo = String.format("%s/%s", Build.VERSION.RELEASE, Build.MODEL);
                                        Log.i(BinderSdkController.TAG, "originalDeviceInfo={}", deviceInfo);

                                        try {
                                            // Base64 with flags 11 turns the "release/model" text
                                            // into the part appended to the name. If encoding
                                            // fails, that part is simply left out.
                                            String encodeDeviceInfo = new String(Base64.encode(deviceInfo.getBytes("utf-8"), 11), "utf-8");
                                            Log.i(BinderSdkController.TAG, "encodedDeviceInfo={}", encodeDeviceInfo);
                                            archiveFileName.append(".");
                                            archiveFileName.append(encodeDeviceInfo);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }

                                        // crash.log beside the dump gets a device line appended,
                                        // and is zipped further below, only if it already exists.
                                        deviceFile = new File(file.getParent(), "crash.log");
                                        if (deviceFile.exists()) {
                                            org.apache.commons.io.FileUtils.write(deviceFile, String.format("\r\n(Device: %s/%s)", Build.VERSION.RELEASE, Build.MODEL), "utf-8", true);
                                        }
                                    }

                                    archiveFileName.append(".crash.");
                                    archiveFileName.append(BinderSdkController.getTimestampSuffix());

                                    // An existing archive with the same name is deleted first,
                                    // because commons-io moveFile throws when the target already
                                    // exists.
                                    File archiveFile = new File(BinderSdkController.getStorageDir(), String.format("%s.exception", new Object[]{archiveFileName}));
                                    if (archiveFile.exists()) {
                                        archiveFile.delete();
                                    }

                                    Log.v(BinderSdkController.TAG, "uploadCrashLogs(), stack trace file: {}", archiveFile.getAbsolutePath());
                                    org.apache.commons.io.FileUtils.moveFile(file, archiveFile);
                                    // Each archive path is passed to the SDK through setToken
                                    // after the move, so the path points at the moved file.
                                    SdkHolder.getSdk().setToken(archiveFile.getAbsolutePath());
                                    // lastlogs.zip is moved away by the first Java exception that
                                    // finds it, so at most one archive per run receives the logs.
                                    if (lastLogsFiles.exists() && isJavaException) {
                                        Log.v(BinderSdkController.TAG, "upload all logs");
                                        File zipFileName = new File(BinderSdkController.getStorageDir(), String.format("%s.zip", new Object[]{archiveFileName}));
                                        Log.v(BinderSdkController.TAG, "uploadCrashLogs(), log file: {}", zipFileName.getAbsolutePath());
                                        if (zipFileName.exists()) {
                                            zipFileName.delete();
                                        }

                                        org.apache.commons.io.FileUtils.moveFile(lastLogsFiles, zipFileName);
                                        SdkHolder.getSdk().setToken(zipFileName.getAbsolutePath());
                                    }

                                    if (deviceFile != null && deviceFile.exists() && isNativeDump) {
                                        Log.v(BinderSdkController.TAG, "upload all logs");
                                        File zipFileName = new File(BinderSdkController.getStorageDir(), String.format("%s.zip", new Object[]{archiveFileName}));
                                        Log.v(BinderSdkController.TAG, "uploadCrashLogs(), log file: {}", zipFileName.getAbsolutePath());
                                        // Unlike the Java branch, this branch creates the zip file
                                        // when it is missing, and FileArchiver then fills it.
                                        if (!zipFileName.exists()) {
                                            zipFileName.createNewFile();
                                        }

                                        // crash.log is passed to FileUtils.deleteQuietly after zipping, so each
                                        // native dump sends its device log once and a later dump
                                        // starts from a fresh crash.log.
                                        FileArchiver.zipFiles(new File[]{deviceFile}, zipFileName);
                                        org.apache.commons.io.FileUtils.deleteQuietly(deviceFile);
                                        SdkHolder.getSdk().setToken(zipFileName.getAbsolutePath());
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        return null;
                    }
                }
            }).execute(new Void[0]);
        }

    }

    public ProviderHolder getBizServerFactory() {
        return this.bizServerFactory;
    }

    /**
     * Returns the provider's getAppId value, the same value initInternalSdk gives the SDK as
     * domainUrl, or null when there is no ProviderHolder.
     */
    public String getDomainUrl() {
        return this.bizServerFactory != null ? this.bizServerFactory.getProvider().getAppId() : null;
    }

    public ViewProviderHolder getClientCallback() {
        return this.clientCallback;
    }

    public ModelHolder getServiceFactory() {
        return this.serviceFactory;
    }

    /**
     * Caches the application's package name on first use.
     */
    public String getPackageName() {
        if (org.apache.commons.lang3.StringUtils.isEmpty(this.packageName)) {
            this.packageName = this.application.getPackageName();
        }

        return this.packageName;
    }

    public ReadyListener getListener() {
        return this.listener;
    }

    public List<Uri> getPictureUris() {
        return this.pictureUris;
    }

    public UserBinder getUserEntity() {
        return this.userEntity;
    }

    public EntityInfoProvider getUserInfoHolder() {
        return this.userInfoHolder;
    }

    /**
     * String concatenation turns a null domain into "null/dial-in".
     */
    public String getDialInUrl() {
        return getDomainUrl() + "/dial-in";
    }

    /**
     * Returns null when the URL can't be built. With a null domain, the text "null/policies" has
     * no protocol, so the constructor throws MalformedURLException, which is logged.
     */
    public URL getPoliciesUrl() {
        URL url = null;

        try {
            url = new URL(getDomainUrl() + "/policies");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return url;
    }

    public String getServerHost() {
        return this.serverHost;
    }

    public NavigationHelper.Launcher getUiCallback() {
        return this.uiCallback;
    }

    /**
     * Initializes the core SDK without a certificate config.
     */
    public void initSdk() {
        this.initInternalSdk((BinderSdkCertConfig)null);
    }

    /**
     * Runs initialize2 with the application given earlier through setApplication or
     * setApplication2.
     */
    public void initializeWithApplication() {
        if (this.application == null) {
            throw new IllegalStateException("You must call setApplication() first!");
        } else {
            this.initialize2(this.application);
        }
    }

    public boolean isForceUpgrading() {
        return this.forceUpgrading;
    }

    /**
     * Reports whether the app is in the foreground, and returns true when no application has been
     * set.
     */
    public boolean isNetworkProxyNeeded() {
        if (this.application != null) {
            ForegroundTracker tracker = ForegroundTracker.getOrCreate(this.application);
            return tracker.isInForeground();
        } else {
            return true;
        }
    }

    public boolean isSdkInitialized() {
        return this.sdkInitialized;
    }

    /**
     * True when the userInteractionEnabled flag is set or a live meet is in progress.
     */
    public boolean isUiLocked() {
        return this.userInteractionEnabled || LiveMeetManager.isMeetInProgress();
    }

    /**
     * Clears the launcher badge count and posts event 170. cleanup2(false) calls this on sign-out.
     */
    public void clearShortcutBadge() {
        me.leolin.shortcutbadger.ShortcutBadger.removeCount(getAppContext());
        PayloadHolder notifyEvent = new PayloadHolder(170);
        DefaultHolders.getDefaultHolder().post(notifyEvent);
    }

    public void showProxyAuthDialog() {
        // Only one credential dialog at a time. The flag resets only through onPositive or onConfirm,
        // so a dialog closed another way keeps blocking new ones.
        if (this.authDialogShowing) {
            Log.i(TAG, "showAuthorizationDialog, The pass dialog is already showing up!");
        } else if (ConfigHolder.getInstance().getProxy() != null
                && !org.apache.commons.lang3.StringUtils.isEmpty(ConfigHolder.getInstance().getProxy().proxy)) {
            // Builds the credential view. The comment line shows the proxy and its port through
            // the x_colon_x format string.
            LayoutInflater inflater = LayoutInflater.from(getAppContext());
            View rootView = inflater.inflate(R.layout.fragment_userpass, null);
            final EditText passwordField = (EditText)rootView.findViewById(R.id.edt_password);
            final EditText userNameField = (EditText)rootView.findViewById(R.id.edt_user_name);
            TextView tvComment = (TextView)rootView.findViewById(R.id.tv_comment);
            tvComment.setText(getFormattedString(R.string.x_colon_x, new Object[]{ConfigHolder.getInstance().getProxy(),
                    ConfigHolder.getInstance().getProxy().port}));
            passwordField.setInputType(129);
            // Done, through onPositive, saves the entered name and password, which reapplies the
            // proxy. The other callback only hides the keyboard. Both callbacks clear the flag.
            MXProxyAuthorizationDialog.showCustomViewDialog(getAppContext(),
                    getLocalizedString(R.string.proxy_authorization), rootView,
                    R.string.Done, new MXProxyAuthorizationDialog.CustomViewCallback() {
                        @Override
                        public void onPositive() {
                            ViewUtils.hideKeyboardForView(BinderSdkController.getAppContext(), passwordField);
                            String pass = passwordField.getText().toString();
                            String username = userNameField.getText().toString();
                            BinderSdkController.this.saveProxyCredentials(username, pass);
                            BinderSdkController.this.authDialogShowing = false;
                        }

                        @Override
                        public void onConfirm() {
                            ViewUtils.hideKeyboardForView(BinderSdkController.getAppContext(), passwordField);
                            BinderSdkController.this.authDialogShowing = false;
                        }
                    });
            this.authDialogShowing = true;
        } else {
            Log.e(TAG, "Proxy needs authorization but proxy info is null!");
        }

    }

    /**
     * Loads the saved user id from the "last_user" preferences into the static field, which
     * becomes null when nothing is saved. A null context leaves the field untouched.
     */
    public static void readUserIdFromLocal2(Context context) {
        if (context == null) {
            Log.w(TAG, "readUserIdFromLocal(), no context!");
        } else {
            SharedPreferences sp = context.getSharedPreferences("last_user", 0);
            if (sp != null) {
                lastUserId = sp.getString("userId", (String)null);
                Log.i(TAG, "readUserIdFromLocal(), lastUserId={}", lastUserId);
            }

        }
    }

    public static int getInteger2(int id) {
        if (instance != null && instance.application != null) {
            return instance.application.getResources().getInteger(id);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Looks up the string through the active context, then lets BrandingManager replace wording
     * placeholders. getRawString skips that replacement, and getQuantityString2 does not apply it
     * either.
     */
    public static String getLocalizedString(int id) {
        if (instance != null && instance.application != null) {
            String text = getActiveContext().getString(id);
            return BrandingManager.getInstance().replaceWordingPlaceholders(text);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public void setApplication2(Application application) {
        this.application = application;
    }

    /**
     * commit writes the cleared preferences synchronously, so the saved user id is gone before
     * cleanup2 returns.
     */
    private static void clearUserPrefs(Context context) {
        SharedPreferences sp = context.getSharedPreferences("last_user", 0);
        sp.edit().clear().commit();
    }

    /**
     * This method and the ones down to getController are plain aliases. They forward to the
     * numbered or base variants and share those variants' initialization checks.
     */
    public static String getString(int id) {
        return getLocalizedString(id);
    }

    public static CharSequence getText(int id) {
        return getLocalizedString(id);
    }

    public static String formatString(int id, Object... formatArgs) {
        return getFormattedString(id, formatArgs);
    }

    public static String getQuantityString(int id, int quantity, Object... formatArgs) {
        return getQuantityString2(id, quantity, formatArgs);
    }

    public static int getColor(int id) {
        return getColor2(id);
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static int getInteger(int id) {
        return getInteger2(id);
    }

    public static int getDimensionPixelSize(int id) {
        return getDimensionPixelSize2(id);
    }

    public static Drawable getDrawable(int id) {
        return getDrawable2(id);
    }

    public static SharedPreferences getSharedPreferences2(String name, int mode) {
        return getSharedPreferences(name, mode);
    }

    public static void readUserIdFromLocal(Context context) {
        readUserIdFromLocal2(context);
    }

    public static BinderSdkController getController() {
        return getInstance();
    }

    public static String getRawString(int id) {
        if (instance != null && instance.application != null) {
            return getActiveContext().getString(id);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * The parameter named instance shadows the static singleton field, so every use of instance
     * inside this method means the Application passed in.
     */
    public void initialize2(Application instance) {
        // A second call after a successful one only logs. cleanup2(true) clears the flag so this
        // can run again.
        if (this.appInitialized) {
            Log.w(TAG, "application delegate is already initialized!");
        } else {
            Log.i(TAG, "initialize() begin");
            this.application = instance;
            // The default font is set before the ProviderHolder check, so it applies even when
            // initialization stops at that check.
            CalligraphyConfig.Builder builder = new CalligraphyConfig.Builder();
            builder.setDefaultFontPath("fonts/ProximaNova-Reg.otf");
            builder.setFontAttrId(R.attr.fontPath);
            CalligraphyConfig.initDefault(builder.build());
            // Without a ProviderHolder, initialization ends here with appInitialized still false,
            // although the Application and the font are already set.
            if (this.bizServerFactory == null) {
                Log.e(TAG, "initialize: no BizServerFactory implementation!");
            } else {
                if (this.appFolder == null) {
                    // The folder must exist before the native crash logger below is set up,
                    // because that step calls getAppDataFolder, which would otherwise throw.
                    this.initAppFolder(instance);
                }

                this.cacheDir = this.application.getCacheDir();
                BrandingManager.getInstance().initDefaults();

                try {
                    // Failures here are printed and ignored, so the rest of initialization still
                    // runs.
                    LiveMeetManager.initialize(instance);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MXNativeCrashLogger.initializeLogger(getAppContext(), getAppDataFolder());
                ForegroundTracker tracker = ForegroundTracker.create(instance);
                // Foreground and background transitions drive reconnects and a pid check that
                // detects a process restart.
                tracker.addListener(new ForegroundTracker.ForegroundListener() {
                    @Override
                    public void onForeground(Activity activity) {
                        Log.i(BinderSdkController.TAG, "onBecameForeground");
                        if (BinderSdkController.this.appInitialized) {
                            SdkHolder.getSdk().reconnect();
                        }

                        // The pid check runs only while connected. Otherwise the stored flag stays
                        // set until a later foreground transition that finds the SDK connected.
                        if (SdkHolder.getSdk().isConnected()) {
                            int pid = Process.myPid();
                            SharedPreferences sp = getAppContext().getSharedPreferences("key_pref_base_pid", 0);
                            boolean memoryTrimmed = sp.getBoolean("key_trim_memory", false);
                            if (memoryTrimmed) {
                                // Example: going to the background stores pid 4100. If the process
                                // comes back as 5230, the pids differ and the ReadyListener's
                                // onFinished runs; if the pid is the same, there is no call.
                                int oldPid = sp.getInt("key_trim_memory_pud", 0);
                                Log.d(BinderSdkController.TAG, "onBecameForeground oldPid:{} newPid:{}", oldPid, pid);
                                // A different pid means the process was restarted while in background.
                                if (oldPid != pid && BinderSdkController.getInstance().getListener() != null) {
                                    BinderSdkController.getInstance().getListener().onFinished();
                                }
                            }

                            // The stored pid and flag are reset after each connected foreground,
                            // so one restart triggers only one call.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("key_trim_memory_pud", 0);
                            editor.putBoolean("key_trim_memory", false);
                            editor.commit();
                        }

                    }

                    @Override
                    public void onBackground() {
                        Log.i(BinderSdkController.TAG, "onBecameBackground");
                        if (BinderSdkController.this.appInitialized) {
                            if (!LiveMeetManager.isMeetInProgress()) {
                                SdkHolder.getSdk().disconnect();
                            } else {
                                Log.w(BinderSdkController.TAG, "onBecameBackground: meet in progress!");
                            }

                            SdkHolder.getSdk().connect();
                        }

                        // Records this process's pid and sets the flag on every background
                        // transition, whether or not the app is initialized.
                        int pid = Process.myPid();
                        SharedPreferences sp = getAppContext().getSharedPreferences("key_pref_base_pid", 0);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("key_trim_memory_pud", pid);
                        editor.putBoolean("key_trim_memory", true);
                        editor.commit();
                    }
                });
                // ConfigHolder is initialized and loaded before the monitors start, so the first
                // onNetworkChanged compares against a loaded proxy.
                ConfigHolder.getInstance().init("https://www.vendor.example", getLocalizedString(R.string.Encoder));
                ConfigHolder.getInstance().reload();
                // Registers this object as the network monitor's listener, so onNetworkChanged
                // runs whenever the network changes.
                this.meetSdk = NetworkMonitor.create(this.application, this);
                this.meetSdk.start();
                // a proxy change without a network change is read the same way
                ProxyChangeMonitor.create(this.application, new ProxyChangeMonitor.Listener() {
                    @Override
                    public void onProxyChanged() {
                        onNetworkChanged();
                    }
                }).start();
                // Set only after every step above has run; EmojiCompat initialization comes after
                // it.
                this.appInitialized = true;
                EmojiCompat.init(new BundledEmojiCompatConfig(this.application));
                Log.i(TAG, "initialize() end");
            }
        }
    }

    public static int getDimensionPixelSize2(int id) {
        if (instance != null && instance.application != null) {
            return instance.application.getResources().getDimensionPixelSize(id);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Stores the credentials only when a proxy host is configured, then pushes the updated proxy
     * to the SDK through applyProxyConfig.
     */
    private void saveProxyCredentials(String username, String password) {
        if (ConfigHolder.getInstance().getProxy() != null
                && !org.apache.commons.lang3.StringUtils.isEmpty(ConfigHolder.getInstance().getProxy().proxy)) {
            ConfigHolder.getInstance().saveCredentials(username, password);
            this.applyProxyConfig();
        }
    }

    /**
     * Throws IllegalStateException when initAppFolder has not run yet.
     */
    public static String getDataDirPath() {
        return instance.getAppDataFolder();
    }

    /**
     * The app's cache directory; set once the app folder has been created.
     */
    public static String getCacheFolder() {
        return instance.cacheDir != null ? instance.cacheDir.getAbsolutePath()
                : instance.application.getCacheDir().getAbsolutePath();
    }

    /**
     * initAppFolder is what sets this folder, and initialize2 calls it when the folder is still
     * null.
     */
    public String getAppDataFolder() {
        if (this.appFolder == null) {
            throw new IllegalStateException("Please call createAppDataFolder() first!");
        } else {
            return this.appFolder;
        }
    }

    /**
     * Returns the singleton's application, which for the single instance is the same object as
     * this.application.
     */
    public Application getApplication() {
        return instance.application;
    }

    public static Drawable getDrawable2(int id) {
        if (instance != null && instance.application != null) {
            return instance.application.getResources().getDrawable(id);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Stores the branding value under the key in "org_branding" using apply, which writes
     * asynchronously; readOrgBranding reads it back. Without an application the value is dropped.
     */
    public void writeOrgBranding(String key, String value) {
        if (this.application == null) {
            Log.w(TAG, "writeOrgBrandingToLocal(), mApplication is null!");
        } else {
            Log.i(TAG, "writeOrgBrandingToLocal() called with: key = {}, value = {}", key, value);
            SharedPreferences sp = this.application.getSharedPreferences("org_branding", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Only BaseDexClassLoader offers findLibrary, so any other loader yields null.
     */
    private String findNativeLibrary(String name) {
        ClassLoader cl = this.application.getClassLoader();
        return cl instanceof BaseDexClassLoader ? ((BaseDexClassLoader)cl).findLibrary(name) : null;
    }

    /**
     * Shows the dialog only when the active context is an Activity; with only the application
     * context it does nothing. The byte limit is formatted as a readable size.
     */
    public void showUploadLimitDialog(long maxUploadLimit) {
        if (getActiveContext() instanceof Activity) {
            String strLimit = FileUtils.formatFileSize(maxUploadLimit);
            MXAlertDialog.showMessageDialog(getActiveContext(), getFormattedString(R.string.You_have_reached_the_limit_on_upload_size_allowed_for_this_account, new Object[]{strLimit}), R.string.OK, null);
        }

    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public void setUserInteractionEnabled(boolean enabled) {
        if (this.userInteractionEnabled != enabled) {
            Log.d(TAG, "setUserInteractionEnabled: enabled={}", enabled);
            this.userInteractionEnabled = enabled;
        }
    }

    /**
     * Does nothing when there is no ProviderHolder or the SDK is already initialized. In practice
     * it must follow initialize2, because it reads appFolder and getAppContext.
     */
    public void initInternalSdk(BinderSdkCertConfig certConfig) {
        Log.i(TAG, "initInternalSDK: begin");
        Log.i(TAG, "initInternalSDK: mBizServerFactory={}, mISDKInitialized={}, mAppFolder={}", new Object[]{this.bizServerFactory, this.sdkInitialized, this.appFolder});
        if (this.bizServerFactory != null && !this.sdkInitialized) {
            SdkHolder.getSdk().setPairCallback(this);
            SdkHolder.getSdk().setDataCallback(this);
            // Listens to the SDK's connection and sync states (each listener is added once).
            SdkHolder.getSdk().setConnectionListener(this);
            SdkHolder.getSdk().setSyncListener(this);
            SdkHolder.getSdk().setRecurrenceEventSource(this.coreSdkClient);
            SdkHolder.getSdk().setKeyChainStore(new DbPassKeyChain(getAppContext()));
            // The same user agent string is set as the holder's token and as the config's app
            // name.
            SdkHolder.setToken(this.buildUserAgent());
            BinderSdkConfig config = new BinderSdkConfig();
            config.appName = this.buildUserAgent();
            config.cachePath = this.appFolder;
            // Each domain field in the config takes the provider getter exactly as paired below,
            // and those pairs have to stay as they are.
            ConfigProvider domainProvider = this.bizServerFactory.getProvider();
            config.domainUrl = domainProvider.getAppId();
            config.domainWss = domainProvider.getServerUrl();
            config.isCrossDCEnable = domainProvider.isDebugMode();
            config.domainResourceURL_CN = domainProvider.getVersionName();
            config.domainResourceURL_US = domainProvider.getChannel();
            config.domainEmail = domainProvider.getAppSecret();
            config.isLongConnectionPushNotificationOff = true;
            config.nativeLibraryDir = this.getNativeLibraryDir();
            if (config.nativeLibraryDir == null) {
                config.nativeLibraryDir = this.application.getApplicationInfo().nativeLibraryDir;
            }

            config.certConfig = certConfig;
            // API 24 and up reads the first entry of the locale list; older versions use the
            // single locale field.
            if (Build.VERSION.SDK_INT >= 24) {
                config.language = this.application.getResources().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                config.language = this.application.getResources().getConfiguration().locale.getLanguage();
            }

            Log.d(TAG, "language = " + config.language);
            // The proxy goes into the config here because applyProxyConfig returns early until
            // sdkInitialized is set below.
            if (ConfigHolder.getInstance().getProxy() != null
                    && !org.apache.commons.lang3.StringUtils.isEmpty(ConfigHolder.getInstance().getProxy().proxy)) {
                NetworkProxy np = ConfigHolder.getInstance().getProxy();
                config.hasProxy = true;
                config.proxyConfig = new BinderSdkProxyConfig();
                config.proxyConfig.authentication = np.authorization;
                config.proxyConfig.httpEnabled = np.httpEnabled;
                config.proxyConfig.httpsEnabled = np.httpsEnabled;
                config.proxyConfig.socket5Enabled = np.socket5Enabled;
                config.proxyConfig.name = np.name;
                config.proxyConfig.pass = np.pass;
                config.proxyConfig.proxy = np.proxy;
                config.proxyConfig.port = np.port;
            }

            SdkHolder.getSdk().initialize(this.application, config);
            MXTracer.setLogLevel(MXLogLevel.Info);
            // Runs after the SDK is initialized, because the crash upload calls getStorageDir and
            // setToken on the SDK.
            this.uploadCrashLogs();
            BrandingManager.getInstance().initWordingProvider();
            SessionManager.getInstance().start(this.application, config.domainUrl);
            // Set last, so any applyProxyConfig calls made during the steps above are skipped.
            this.sdkInitialized = true;
        }

        Log.i(TAG, "initInternalSDK: end");
    }

    /**
     * Null states do nothing. NONE releases the profile interactor and clears per-user data
     * through cleanup2(false). Any other state stores the SDK's user id in lastUserId and in the
     * "last_user" preferences, and ONLINE additionally runs the online steps.
     */
    @Override
    public void onSyncStateChanged(SyncState userState, int detailCode) {
        Log.i(TAG, "onUserStateChanged(), userState={}", userState);
        if (userState != null) {
            if (userState != SyncState.NONE) {
                Log.e("onUserStateChanged", "User State changes:" + userState);
                if (userState == SyncState.ONLINE) {
                    UserCapabilityManager.getInstance().logout(null);
                }

                // Read from the SDK on every non-NONE state, so writeUserIdToLocal below persists
                // the current user.
                lastUserId = SdkHolder.getSdk().getUserId();
                if (userState == SyncState.ONLINE) {
                    MeetSessionManager.getInstance().checkGhostSessions();
                    // The signed-in user's calls: call logs are subscribed and incoming calls ring.
                    ChatClientImpl.getInstance().setCallEventListener(CallManager.getInstance());
                    EntityInfoProvider userInfoHolder = this.getUserInfoHolder();
                    if (userInfoHolder != null) {
                        // The secondary action is executed here on ONLINE and cancelled in
                        // cleanup2(false).
                        PageAction action = userInfoHolder.getSecondary();
                        if (action != null) {
                            action.execute();
                        }
                    }
                    AppConfig.onUserOnline();
                }

                writeUserIdToLocal(this.application, lastUserId);
            } else {
                MyProfileInteractorImpl.getInstance().release();
                this.cleanup2(false);
            }
        }

        // Only ONLINE updates forceUpgrading, which is true only for detail code 10. It then
        // broadcasts ACTION_CHECK_UPDATE locally, and receivers can read the result through
        // isForceUpgrading.
        if (userState == SyncState.ONLINE) {
            Log.i(TAG, "onUserStateChanged: detailCode={}", detailCode);
            this.forceUpgrading = detailCode == 10;
            Intent intent = new Intent("com.belrazo.action.ACTION_CHECK_UPDATE");
            android.support.v4.content.LocalBroadcastManager.getInstance(this.application).sendBroadcast(intent);
            Log.i(TAG, "onUserStateChanged: mIsForceUpgrading={}", this.forceUpgrading);
        }

    }

    /**
     * Empty or null ids are not written, so the previously saved id stays in place.
     */
    public static void writeUserIdToLocal(Context context, String userId) {
        if (context == null) {
            Log.w(TAG, "writeUserIdToLocal(), no context!");
        } else {
            SharedPreferences sp = context.getSharedPreferences("last_user", 0);
            SharedPreferences.Editor editor = sp.edit();
            if (!org.apache.commons.lang3.StringUtils.isEmpty(userId)) {
                editor.putString("userId", userId);
                editor.commit();
            }

        }
    }

    /**
     * Drops pairs with an empty orgId or orgName, and forwards the rest only when
     * userGroupListener is set.
     */
    @Override
    public void onPair(String orgId, String orgName) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(orgId) || org.apache.commons.lang3.StringUtils.isEmpty(orgName)) {
            Log.e(TAG, "onUserGroupStatesChanged(), orgId or orgName is empty");
        } else if (this.userGroupListener != null) {
            this.userGroupListener.onPair(orgId, orgName);
        }

    }

    /**
     * CONNECTED runs the queued task once and resets the proxy counters. DISCONNECTED with a proxy
     * password error asks for credentials, other proxy errors count toward the warning, and
     * non-proxy errors reset the counters. All other states are ignored.
     */
    @Override
    public void onConnectionChanged(ConnectionState status, ProxyErrorType errorReason, ErrorType errorType) {
        if (status == ConnectionState.CONNECTED) {
            if (this.pendingTask != null) {
                this.pendingTask.run();
                this.pendingTask = null;
            }

            this.reconnectAllowed = true;
            this.retryCount = 0;
        } else if (status == ConnectionState.DISCONNECTED) {
            Log.e(TAG, "connection disconnected and errorType:errorReason=" + errorType + ":" + errorReason);
            if (errorType == ErrorType.ERROR_TYPE_PROXY) {
                if (errorReason == ProxyErrorType.PROXY_PASSWD) {
                    this.showProxyAuthDialog();
                } else {
                    // Warn once after repeated proxy failures.
                    if (this.reconnectAllowed && this.retryCount == 5) {
                        this.showProxyWarning();
                        this.retryCount = 0;
                        this.reconnectAllowed = false;
                    }

                    // Example: the count goes 0, 1, ..., 5 over five failures. The sixth failure
                    // sees 5, warns, resets to 0 and then increments to 1. reconnectAllowed is now
                    // false, so no further warning appears until something resets it.
                    ++this.retryCount;
                }
            } else {
                this.retryCount = 0;
                this.reconnectAllowed = true;
            }
        }

    }

    @Override
    public void onData(Bundle data) {
    }

    /**
     * Reloads the proxy and reapplies it only when a proxy appeared, disappeared, or its
     * host-plus-port text changed. A change to only the credentials or the protocol flags keeps
     * the current SDK config. Example: old host h1 with port 8080 and new host h1 with port 8080
     * returns early.
     */
    @Override
    public void onNetworkChanged() {
        NetworkProxy oldNetworkProxy = ConfigHolder.getInstance().getProxy();
        ConfigHolder.getInstance().reload();
        NetworkProxy newNetworkProxy = ConfigHolder.getInstance().getProxy();
        if (oldNetworkProxy == null) {
            if (newNetworkProxy == null) {
                return;
            }
        } else if (newNetworkProxy != null && org.apache.commons.lang3.StringUtils.equals(oldNetworkProxy.proxy + oldNetworkProxy.port, newNetworkProxy.proxy + newNetworkProxy.port)) {
            return;
        }

        // Any real change re-enables the proxy warning and restarts its count.
        this.applyProxyConfig();
        this.reconnectAllowed = true;
        this.retryCount = 0;
    }

    /**
     * Acts only when MeetConfigManager has a time tick listener. Code 160 reports the upload size
     * along with the client max body size and posts event 190. Code 170 reports the quota and
     * posts event 191. Other codes are ignored.
     */
    @Override
    public void onError(int errorCode, String message) {
        if (MeetConfigManager.getTimeTickListener() != null) {
            if (errorCode == 160) {
                MeetConfigManager.getTimeTickListener().onUploadSizeExceeded(message, UsageLimits.getClientMaxBodySize());
                PayloadHolder notifyEvent = new PayloadHolder(190);
                DefaultHolders.getDefaultHolder().post(notifyEvent);
            } else if (errorCode == 170) {
                MeetConfigManager.getTimeTickListener().onQuotaExceeded();
                PayloadHolder notifyEvent = new PayloadHolder(191);
                DefaultHolders.getDefaultHolder().post(notifyEvent);
            }

        }
    }

    public void onEventReceived(Marker marker) {
    }

    /**
     * Stores the ProviderHolder through setPairCallbackHolder; call this before initialize2.
     */
    public void setBizServerFactory(ProviderHolder bizServerFactory) {
        setPairCallbackHolder(bizServerFactory);
    }

    public void setApplication(Application application) {
        setApplication2(application);
    }

    /**
     * Passing true tears down the SDK, while false clears only per-user state.
     */
    public void cleanup(boolean releaseCoreSdkInstance) {
        cleanup2(releaseCoreSdkInstance);
    }

    public UserBinder getUserBinder() {
        return getUserEntity();
    }

    public ViewProviderHolder getViewProviderHolder() {
        return getClientCallback();
    }

    public void setPairCallbackHolder(ProviderHolder bizServerFactory) {
        this.bizServerFactory = bizServerFactory;
    }

    public void setClientCallback(ViewProviderHolder clientCallback) {
        this.clientCallback = clientCallback;
    }

    public void setServiceFactory(ModelHolder serviceFactory) {
        this.serviceFactory = serviceFactory;
    }

    public void setCoreSdkClient(RecurrenceEventSource coreSdkClient) {
        this.coreSdkClient = coreSdkClient;
    }

    /**
     * Formats the string with the active context, then replaces branding placeholders, like
     * getLocalizedString.
     */
    public static String getFormattedString(int id, Object... formatArgs) {
        if (instance != null && instance.application != null) {
            String text = getActiveContext().getString(id, formatArgs);
            return BrandingManager.getInstance().replaceWordingPlaceholders(text);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public static String getQuantityString2(int id, int quantity, Object... formatArgs) {
        if (instance != null && instance.application != null) {
            return getActiveContext().getResources().getQuantityString(id, quantity, formatArgs);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public static int getColor2(int id) {
        if (instance != null && instance.application != null) {
            return instance.application.getResources().getColor(id);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        if (instance != null && instance.application != null) {
            return instance.application.getSharedPreferences(name, mode);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Creates filesDir/binder.data when it is missing and records its absolute path. It then
     * passes that path and the folder name to AppUiUtils.migrateToInternalStorage.
     */
    public void initAppFolder(Context context) {
        File appFolder = new File(context.getFilesDir(), "binder.data");
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }

        this.appFolder = appFolder.getAbsolutePath();
        AppUiUtils.migrateToInternalStorage(context, this.appFolder, "binder.data");
    }

    public void setUserEntity(UserBinder userEntity) {
        this.userEntity = userEntity;
    }

    /**
     * A null context only logs. A non-empty baseDomain is sent on its own; otherwise both the
     * https and the wss domains are sent, even when empty. The service is started as a foreground
     * service through ContextCompat.
     */
    public static void startNotificationService(Context context, String intentService, String baseDomain, String httpsDomain, String wssDomain) {
        if (context == null) {
            Log.e(TAG, "startRemoteService(), please call initialize() first!");
        } else {
            Log.d(TAG, "startRemoteService()");
            Intent intent = new Intent(context, MXRemoteNotificationService.class);
            intent.setAction("belrazo.intent.action.START_NOTIFICATION");
            if (!org.apache.commons.lang3.StringUtils.isEmpty(intentService)) {
                intent.putExtra("belrazo.push.intentservice", intentService);
            }

            if (!org.apache.commons.lang3.StringUtils.isEmpty(baseDomain)) {
                intent.putExtra("belrazo.push.base_domain", baseDomain);
            } else {
                intent.putExtra("belrazo.push.https_domain", httpsDomain);
                intent.putExtra("belrazo.push.wss_domain", wssDomain);
            }

            android.support.v4.content.ContextCompat.startForegroundService(context, intent);
        }
    }

    /**
     * Synchronized static, sharing the class lock with getCurrentActivity.
     */
    public synchronized static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void setPictureUris(List<Uri> pictureUris) {
        this.pictureUris = pictureUris;
    }

    /**
     * Returns the saved value, or null when there is no application or the key is absent.
     */
    public String readOrgBranding(String key) {
        if (this.application == null) {
            Log.w(TAG, "readOrgBrandingToLocal(), mApplication is null!");
        } else {
            Log.i(TAG, "readOrgBrandingFromLocal() called with: key = {}", key);
            SharedPreferences sp = this.application.getSharedPreferences("org_branding", 0);
            if (sp != null) {
                String value = sp.getString(key, (String)null);
                Log.i(TAG, "readOrgBrandingFromLocal({}) = {}", key, value);
                return value;
            }
        }

        return null;
    }

    public void setUiCallback(NavigationHelper.Launcher uiCallback) {
        this.uiCallback = uiCallback;
    }

    /**
     * Passing true resets the three flags so both init methods can run again, releases the profile
     * interactor, stops the session manager and cleans up the SDK, leaving user data alone.
     * Passing false keeps the SDK and clears proxy credentials, the badge, wording, config, cache,
     * ghost sessions, the secondary action and the last_user preferences. Neither branch clears
     * lastUserId itself.
     */
    public void cleanup2(boolean releaseCoreSdkInstance) {
        Log.i(TAG, "cleanup: releaseCoreSdkInstance={}", releaseCoreSdkInstance);
        if (releaseCoreSdkInstance) {
            this.appInitialized = false;
            this.sdkInitialized = false;
            this.forceUpgrading = false;
            InteractorFactory.getInstance().makeMyProfileInteractor().release();
            SessionManager.getInstance().stop();
            SdkHolder.getSdk().cleanup();
        } else {
            ConfigHolder.getInstance().clearCredentials();
            this.clearShortcutBadge();
            BrandingManager.getInstance().resetWording();
            AppConfig.getInstance().clear();
            CacheManager.getInstance().clear();
            MeetSessionManager.getInstance().clearGhostSessions();
            EntityInfoProvider userInfoHolder = this.getUserInfoHolder();
            if (userInfoHolder != null) {
                PageAction action = userInfoHolder.getSecondary();
                if (action != null) {
                    action.cancel();
                }
            }

            clearUserPrefs(this.application);
        }

    }

    /**
     * Works like showUploadLimitDialog but uses the file-size message, whose second format
     * argument is left empty.
     */
    public void showFileSizeLimitDialog(long maxUploadLimit) {
        if (getActiveContext() instanceof Activity) {
            String strLimit = FileUtils.formatFileSize(maxUploadLimit);
            MXAlertDialog.showMessageDialog(getActiveContext(), getFormattedString(R.string.We_dont_accept_files_larger_than, new Object[]{strLimit, ""}), R.string.OK, null);
        }

    }

    /**
     * Notified through onFinished when onForeground finds a process id different from the one
     * saved when the app went to the background.
     */
    public interface ReadyListener {
        void onFinished();
    }
}
