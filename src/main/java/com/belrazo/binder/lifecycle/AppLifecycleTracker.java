/*
 * Tracks activities through the Android application lifecycle callbacks: the created activities
 * not yet destroyed, the last resumed activity, and whether the app's process is in the
 * foreground. getInstance gives one shared tracker, and init must be called with the Application
 * before register, since register does nothing without it and the activity list only exists after
 * init. Resume and stop events recompute the foreground state from ActivityManager and notify the
 * listener only when that state flips.
 */
package com.belrazo.binder.lifecycle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = AppLifecycleTracker.class.getSimpleName();
    private static AppLifecycleTracker instance;
    private Application application;
    private Listener listener;
    private List<Activity> activities;

    private Activity currentActivity;

    /**
     * Indicator to an application state
     */
    protected boolean inBackground;

    /**
     * Lazy creation is guarded by the class lock so concurrent first calls build a single tracker.
     */
    public static AppLifecycleTracker getInstance() {
        synchronized (AppLifecycleTracker.class) {
            if (instance == null) {
                instance = new AppLifecycleTracker();
            }
        }
        return instance;
    }

    /**
     * Scans running processes for one whose name equals the package name and whose importance is
     * IMPORTANCE_FOREGROUND; a missing application or a null process list both count as
     * background.
     */
    private boolean isAppInForeground() {
        if (application == null) {
            return false;
        }

        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appInfo : runningAppProcesses) {
            // our own process running in the foreground
            if (appInfo.processName.equals(application.getPackageName())
                    && appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    public void init(Application application) {
        this.application = application;
        this.activities = new ArrayList<Activity>();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void register() {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated activity=" + activity);
        if (activities != null) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed activity=" + activity);
        // Only the tracked activity clears currentActivity, so destroying an older activity after
        // a newer one resumed leaves the newer one in place.
        if (currentActivity == activity) {
            currentActivity = null;
            if (listener != null) {
                listener.onCurrentActivityChanged(null);
            }
        }
        if (activities != null) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused activity=" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed activity=" + activity);

        currentActivity = activity;
        if (listener != null) {
            listener.onCurrentActivityChanged(activity);
        }

        boolean isAppBackground = !isAppInForeground();
        Log.d(TAG, "onActivityResumed isAppBackground=" + isAppBackground);
        // inBackground starts false, so the first notification comes when the app is first seen in
        // background: a stop that leaves it not foreground stores true and fires
        // onBackgroundChanged(true), and the next resume that finds it foreground stores false and
        // fires once with false.
        if (inBackground != isAppBackground) {
            inBackground = isAppBackground;
            if (listener != null) {
                listener.onBackgroundChanged(isAppBackground);
            }
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(TAG, "onActivitySaveInstanceState activity=" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted activity=" + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean isAppBackground = !isAppInForeground();
        Log.d(TAG, "onActivityStopped isAppBackground=" + isAppBackground + " activity=" + activity);
        if (inBackground != isAppBackground) {
            inBackground = isAppBackground;
            if (listener != null) {
                listener.onBackgroundChanged(isAppBackground);
            }
        }
    }

    /**
     * Returns a new list, so callers can iterate it while activities are created or destroyed.
     */
    public List<Activity> getActivities() {
        return new ArrayList<Activity>(activities);
    }

    public interface Listener {
        void onCurrentActivityChanged(Activity activity);

        void onBackgroundChanged(boolean inBackground);
    }
}
