/*
 * Decides whether the app is in the foreground by counting started activities, using one
 * process-wide instance registered once as activity lifecycle callbacks. onActivityStarted and
 * onActivityStopped adjust the count and call dispatchForeground, which notifies listeners only
 * when the state actually flips. A stop caused by a configuration change is remembered, so the
 * restart that follows is not reported as a new foreground entry. requireInstance succeeds only
 * after create, getOrCreate or getInstance has built the instance.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
* Shared object to keep track of when an app enters foreground or background
*/
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * The list is copy-on-write, so a listener can add or remove itself while dispatchForeground
     * is iterating.
     */
    private final List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();

    private boolean inForeground = false;
    /**
     * The field is volatile so that the double-checked locking in create publishes a fully built
     * instance to other threads.
     */
    private static volatile ForegroundTracker instance = null;

    private int startedCount = 0;
    private boolean changingConfig = false;
    private boolean foregroundStart = false;

    public static ForegroundTracker getOrCreate(Application application) {
        if (instance == null) {
            create(application);
        }
        return instance;
    }

    public static ForegroundTracker create(Application application) {
        if (instance == null) {
            synchronized (ForegroundTracker.class) {
                if (instance == null) {
                    instance = new ForegroundTracker();
                    application.registerActivityLifecycleCallbacks(instance);
                }
            }
        }
        return instance;
    }

    public static ForegroundTracker requireInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    "Foreground is not initialised - invoke at "
                            + "least once with parameterised init/get");
        }
        return instance;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step from zero to one started activity counts as entering the foreground.
        // Example: rotation stops the activity with changingConfig true and the count at 0. The
        // restart brings the count to 1, but changingConfig is still true, so nothing is
        // dispatched and foregroundStart becomes false.
        if (++startedCount == 1 && !changingConfig) {
            dispatchForeground(true, activity);
            foregroundStart = true;
        } else {
            foregroundStart = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The flag comes from the activity being stopped and stays set until the next stop, which
        // is what lets the following start skip dispatching.
        changingConfig = activity.isChangingConfigurations();
        if (--startedCount == 0 && !changingConfig) {
            dispatchForeground(false, activity);
        }
    }

    public static ForegroundTracker getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            // If the application context is not an Application, no tracker is created, and
            // requireInstance throws unless one already exists.
            if (appContext instanceof Application) {
                create((Application) appContext);
            }
        }
        return requireInstance();
    }

    public boolean isForegroundStart() {
        return foregroundStart;
    }

    public interface ForegroundListener {
        void onForeground(Activity activity);
        void onBackground();
    }

    public boolean isInBackground() {
        return !inForeground;
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    private void dispatchForeground(boolean isForeground, Activity activity) {
        if (inForeground != isForeground) {
            inForeground = isForeground;
            for (ForegroundListener listener : listeners) {
                if (inForeground) {
                    listener.onForeground(activity);
                } else {
                    listener.onBackground();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(final Activity activity, final Bundle b) {

    }

    @Override
    public void onActivityResumed(final Activity activity) {

    }

    @Override
    public void onActivityPaused(final Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(final Activity activity) {

    }
}
