/*
 * Application base class that sets up the client SDK at startup and tracks login session state
 * across activities. onCreate registers listeners, initializes the client and domain, creates
 * notification channels and starts sessionHandler. Every 30 seconds that handler compares the last
 * activity time with the configured timeout, and on expiry it unlinks locally and shows a dialog.
 * Lifecycle callbacks replay that dialog, show a billing landing when the account status calls for
 * it, and notify the meet-link listener on foreground. onFinished routes the user after logout,
 * using sessionExpired and expiryHandled to decide whether biometric login is cleared.
 */
package com.belrazo.mepwl;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.util.ActivityLogReporter;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.ClientDelegate;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.internal.landing.BillingExpiredFragment;
import com.belrazo.mepsdk.util.MeetLinkHandler;
import com.belrazo.mepwl.acra.AcraInitializer;
import com.belrazo.mepwl.biometric.PreferenceStore;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.meet.JoinMeetEventListener;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.quicklink.QuickLinkActionListener;
import com.belrazo.mepwl.setup.ClientOptionsFactory;
import com.belrazo.mepwl.splash.SplashActivity;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.util.Log;
import com.radaee.pdf.Global;

import app.recurrence.RecurrenceCalculator;
import core.shared.logging.LogLevel;

public abstract class WLApplication extends MultiDexApplication implements ClientDelegate.FinishCallback,
        Application.ActivityLifecycleCallbacks, MEPClientInternal.SimpleListener, MEPClientInternal.ErrorCodeListener {

    /**
     * Set by the timeout check and cleared by showSessionExpiredDialog once it gets a non-null
     * context. While it is true, onFinished does nothing.
     */
    private boolean sessionExpired;

    //flag to remember whether session is expired
    private boolean expiryHandled = false;

    /**
     * Created in onCreate; until then clearBiometricLogin skips its work.
     */
    private PreferenceStore biometricStorage;
    //last error code reported through the error code listener
    private int onboardingStep;

    private void initPdfLibrary() {
        // When the native PDF library fails to initialize while the native-PDF flag is on, the
        // flag is marked overridden and the log records the system API fallback.
        if (!Global.Init(this) && FlagManager.getInstance().isEnabled(R.bool.enable_native_pdf)) {
            FlagManager.getInstance().markOverridden(R.bool.enable_native_pdf);
            Log.d("WLApp", "PDF library is not licensed, use system API instead.");
        }
    }

    private void clearBiometricLogin() {
        String key;
        if (biometricStorage != null) {
            // Only the two SSO user-id values qualify, and the empty default matches neither, so
            // nothing is written. E.g. a stored "pure_sso_login_user_id" sets false under
            // "key_biometric_switch_enablepure_sso_login_user_id".
            key = biometricStorage.getString("key_biometric_user_id", "");
            boolean isValidKey = "pure_sso_login_user_id".equals(key)
                    || "hybrid_sso_login_user_id".equals(key);
            if (isValidKey) {
                key = "key_biometric_switch_enable" + key;
                biometricStorage.putBoolean(key, false);
            }
        }
    }

    private long readSessionExpiredInterval() {
        // The account value wins; zero falls back to the session_expired_interval string resource,
        // and an empty or unparsable resource leaves it at zero.
        long config = CoreManager.getInstance().getAccountManager().getAccount().getSessionExpiredInterval();
        if (config == 0) {
            String value = getResources().getString(R.string.session_expired_interval);
            if (!TextUtils.isEmpty(value)) {
                try{
                    config = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // Non-zero values are treated as seconds and turned into milliseconds, e.g. 1800 becomes
        // 1,800,000; zero becomes the 3000000000 ms default. The log divides back to seconds.
        config = config == 0 ? 3000000000L : config * 1000;
        Log.v("WLApp", "readSessionExpiredConfig() return {} seconds", String.valueOf(config/1000));
        return config;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pending meet-link checks are cancelled whenever any activity pauses.
        MeetLinkHandler.getInstance().cancelPendingChecks();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Codes 80000 and 80010, stored by onError3, map to landing statuses 1 and 2. The stored
        // code is cleared only if the landing was shown, so it is tried again on the next
        // onboarding resume.
        boolean onboardingActivity = activity instanceof OnBoardingActivity;
        if (onboardingActivity) {
            if (onboardingStep == 80000 && showLandingIfNeeded(activity, 1)) {
                onboardingStep = 0;
                return;
            } else if (onboardingStep == 80010 && showLandingIfNeeded(activity, 2)) {
                onboardingStep = 0;
                return;
            }
        }

        boolean fragmentActivity = activity instanceof BaseActivity;
        if (fragmentActivity) {
            // BaseActivity screens use status 3, and showing the landing ends this resume early,
            // skipping the session and foreground steps.
            if (showLandingIfNeeded(activity, 3)) {
                return;
            }
        }

        // The expiry dialog is shown only on onboarding or BaseActivity screens; on other screens
        // the flag is left for a later resume.
        boolean isInSessionExpiredWhitelist = fragmentActivity || onboardingActivity;
        Log.d("WLApp", "onActivityResumed: isInSessionExpiredWhitelist={}", isInSessionExpiredWhitelist);
        if (isInSessionExpiredWhitelist && sessionExpired) {
            showSessionExpiredDialog(activity);
        }

        // When the tracker reports a foreground start, the meet-link listener gets this activity
        // unless it is the splash screen or a meet link is already being processed.
        if (ForegroundTracker.getInstance(this).isForegroundStart()) {
            Log.d("WLApp", "onBecameForeground, activity={}", activity.getClass().getSimpleName());
            if(!(activity instanceof SplashActivity) && !MeetLinkHandler.getInstance().isProcessing()){
                notifyForegroundActivity(activity);
            }
        }
    }

    @Override
    public void onCreate() {
        MEPClient.setLogLevel(LogLevel.INFO);
        // Crash-report and keep-alive processes get only the base onCreate, and none of the SDK
        // setup below runs there.
        if (AppUiUtils.isAcraProcess(this) || AppUiUtils.isKeepAliveProcess(this)) {
            super.onCreate();
            return;
        }

        // URIs from the client are routed into MoxoSchemeActivity as a view action without a
        // transition animation.
        MEPClientInternal.setUriListener(uri -> {
            Intent intent = MoxoSchemeActivity.createIntent(this, uri, false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        });
        FeatureConfig.setSaveMeetFilesEnabled(true);
        MEPClientInternal.setQuickLinkOpenListener(new QuickLinkActionListener(this));
        MEPClientInternal.setAppLinkListener(uriHandler);
        MEPClientInternal.setSimpleListener(this);
        BinderSdkController.getInstance().setCoreSdkClient(new RecurrenceCalculator());
        BinderSdkController.getInstance().setServerHost("Belrazo Android");

        AcraInitializer.getInstance().initialize(this);
        MyProfileInteractorImpl.initCache(this);
        // Listeners are registered before initialize. The domain comes from the stored
        // key_pref_app_base_domain preference, or from the moxo_base_domain string when none is
        // stored.
        MEPClient.initialize(this);
        MEPClient.setupDomain((String) PreferenceUtils.getPreference(this, "key_pref_app_base_domain",
                getString(R.string.moxo_base_domain)), ClientOptionsFactory.create());
        MEPClient.getClientDelegate().onClientReady(this);


        MEPClientInternal.setErrorCodeListener(this);
        biometricStorage = new PreferenceStore(getApplicationContext(),
                "key_biometric_file_name");
        String channelId = getString(R.string.notification_channel_id);
        createNotificationChannels(channelId);
        // Starts the session-timeout polling; the first check runs right away, then the handler
        // re-posts itself.
        sessionHandler.sendEmptyMessage(100);
        // register listeners for session expired detection.
        registerActivityLifecycleCallbacks(this);
        initPdfLibrary();
        // register for meet link detection
        MEPClientDelegate delegate = (MEPClientDelegate) MEPClient.getClientDelegate();
        delegate.setOnMeetLinkDetectedListener(new JoinMeetEventListener());
        MeetLinkHandler.enabled = FlagManager.getInstance().isEnabled(R.bool.enable_site_name);
        super.onCreate();
    }

    /**
     * App links trigger an unlink, and ViewUriCallback reopens the link inside this app once the
     * unlink completes.
     */
    private final MEPClientInternal.AppLinkListener uriHandler = (uri) -> {
        MEPClient.unlink(new ViewUriCallback(this, uri));
    };

    /**
     * Package-visible because ViewUriCallback posts its delayed intent through it. It runs on the
     * main looper.
     */
    Handler sessionHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                long lastActiveTs = MEPClient.getLastActiveTimestamp();
                long timeout = readSessionExpiredInterval();
                // A zero timestamp means no activity has been recorded, so nothing expires. E.g.
                // with a 1,800,000 ms timeout, a last activity exactly 1,800,000 ms ago already
                // counts as expired.
                if (lastActiveTs != 0 && System.currentTimeMillis() - lastActiveTs >= timeout) {
                    Log.i("WLApp", "Session expired, lastActiveTime={}", lastActiveTs);
                    ActivityLogReporter.sendSessionExpired();
                    // Both flags are set before the unlink. onFinished therefore stays inert until
                    // the dialog clears sessionExpired, and it keeps biometric login afterwards.
                    sessionExpired = true;
                    //mark this session is expired
                    expiryHandled = true;
                    MEPClient.localUnlink(new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.i("WLApp", "Session Expired");
                            // The current activity may be null here; the dialog call then returns
                            // early and leaves sessionExpired for onActivityResumed.
                            Context context = BinderSdkController.getCurrentActivity();
                            showSessionExpiredDialog(context);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e("WLApp", "localUnlink onError: errorCode={}, msg={}", errorCode, errorMsg);
                        }
                    });
                }
                // Re-posted after every check, expired or not, so polling continues every 30
                // seconds.
                super.sendEmptyMessageDelayed(100, 30 * 1000);
            }
        }
    };

    private void showSessionExpiredDialog(Context context) {
        if (context == null) {
            return;
        }

        // The dialog appears only if the client is no longer linked, and either way the flag is
        // cleared so later resumes do not show it again. Dismiss runs onFinished, which then sees
        // sessionExpired false and expiryHandled true. It routes to onboarding without clearing
        // biometric login.
        if (!MEPClient.isLinked()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(context);
            builder.setTitle(BinderSdkController.getLocalizedString(R.string.session_expired));
            builder.setMessage(BinderSdkController.getLocalizedString(R.string.To_continue_please_log_in_again));
            builder.setPositiveButton(BinderSdkController.getLocalizedString(R.string.Dismiss), (dialog, which) -> {
                dialog.dismiss();
                onFinished();
            });

            builder.setCancelable(false);
            builder.show();
        }
        sessionExpired = false;
    }

    private void createNotificationChannels(String channelId) {
        // Channels exist only from API 26; earlier versions skip this entirely.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelName = getString(R.string.app_name);
            String description = null;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            // The high-priority channel id is the base id plus "(HIGH)", e.g. "alerts" gives
            // "alerts(HIGH)".
            String channelIdHigh = channelId + "(HIGH)";
            String channelNameHigh = getString(R.string.app_name) + " High Priority";
            NotificationChannel channelHigh = new NotificationChannel(channelIdHigh, channelNameHigh,
                    NotificationManager.IMPORTANCE_HIGH);
            channelHigh.setDescription(description);
            channelHigh.enableVibration(true);
            // Thirty-two 1000 ms entries alternate off and on, giving sixteen one-second buzzes
            // over 32 seconds.
            channelHigh.setVibrationPattern(new long[]{1000, 1000, 1000, 1000,
                    1000, 1000, 1000, 1000,
                    1000, 1000, 1000, 1000,
                    1000, 1000, 1000, 1000,
                    1000, 1000, 1000, 1000,
                    1000, 1000, 1000, 1000,
                    1000, 1000, 1000, 1000,
                    1000, 1000, 1000, 1000});
            channelHigh.enableLights(true);

            // The high-priority channel plays the default ringtone with communication-request
            // usage.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_REQUEST)
                    .build();
            channelHigh.setSound(uri, audioAttributes);
            notificationManager.createNotificationChannel(channelHigh);
        }
    }

    @Override
    public void onTriggered() {
        // Shows the billing landing with status 3 only when the current activity is a
        // BaseActivity, which showLandingIfNeeded casts to.
        Context appContext = BinderSdkController.getCurrentActivity();
        if (appContext instanceof BaseActivity) {
            showLandingIfNeeded(BinderSdkController.getCurrentActivity(), 3);
        }
    }

    @Override
    public void onFinished() {
        // Does nothing while an expired session is still waiting for its dialog.
        if (!sessionExpired) {
            //do not clear biometric data when user is forced to log out
            if (!expiryHandled) {
                clearBiometricLogin();
            }

            Activity topActivity = BinderSdkController.getCurrentActivity();
            Log.i("WLApp", "onUserLoggedOut: top activity={}", BinderSdkController.getCurrentActivity());

            // A stored referrer URI is used once: it is removed from preferences, then opened
            // through MoxoSchemeActivity instead of onboarding.
            String referrerUri = (String) PreferenceUtils.getPreference(this, "referrer_register_uri", "");
            if(!TextUtils.isEmpty(referrerUri)) {
                PreferenceUtils.removePreference(this, "referrer_register_uri");
                Uri uri =  Uri.parse(referrerUri);
                startActivity(MoxoSchemeActivity.createIntent(this, uri, true));
            } else {
                // Onboarding is not restarted if it is already on top. The flag passed is true
                // unless the timeout check had flagged expiry.
                if(topActivity == null || !(topActivity instanceof OnBoardingActivity)) {
                    startActivity(OnBoardingActivity.createLogoutIntent(this, !expiryHandled));
                }
            }

            // because we have logged out, let's cancel this flag.
            expiryHandled = false;
        }
    }

    /**
     * The remaining lifecycle callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    private void notifyForegroundActivity(Context context) {
        // Hands the activity to whatever meet-link listener the delegate holds; if none is set,
        // nothing happens.
        MEPClientDelegate delegate = (MEPClientDelegate) MEPClient.getClientDelegate();
        EventListener<Context> listener = delegate.getMeetLinkDetectedListener();
        if (listener != null) {
            listener.onEvent(context);
        }
    }

    private boolean showLandingIfNeeded(Activity activity, int status) {
        // Precondition: the activity is an OnBoardingActivity or a BaseActivity, because the else
        // branch casts to the latter. With site name enabled and billing status 200 or 300, it
        // shows BillingExpiredFragment with the given status and returns true; otherwise it
        // returns false.
        if(AppUiUtils.isSiteNameEnabled(this) && (CoreManager.getInstance().getAccountManager().getAccount().getBillingStatus() == 200
                || CoreManager.getInstance().getAccountManager().getAccount().getBillingStatus() == 300)) {
            if(activity instanceof OnBoardingActivity) {
                BillingExpiredFragment.newInstance(status).show(((OnBoardingActivity)activity).getSupportFragmentManager());
            }else {
                BillingExpiredFragment.newInstance(status).show(((BaseActivity)activity).getSupportFragmentManager());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onError3(int errorCode) {
        // The code is kept until onActivityResumed shows the matching landing on an onboarding
        // screen.
        onboardingStep = errorCode;
    }
}
