/*
 * Tracks whether the app's process counts as foreground and which activity was last resumed, by
 * registering this shared instance as the Application's activity lifecycle callbacks. register
 * must run first; until it does, the process check answers false. Resume records the top activity
 * and tells the listener, then re-reads process importance from ActivityManager. Stop re-reads it
 * too, and the listener hears only real foreground transitions. Destroying the recorded top
 * activity clears it and notifies the listener with a null activity.
 */
package com.belrazo.meetsdk.session;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.util.Log;

import java.util.List;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Last result of isAppInForeground; starts false and changes only in onActivityResumed and
     * onActivityStopped.
     */
    protected boolean foreground;
    protected ForegroundListener listener;
    /**
     * Most recently resumed activity; pause and stop leave it in place, and only destroying this
     * same instance clears it.
     */
    protected Activity topActivity;

    private static ForegroundTracker instance;

    private static String TAG = ForegroundTracker.class.getSimpleName();

    protected Application application;

    private ForegroundTracker(){

    }

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static ForegroundTracker getInstance(){
        Log.w(TAG, "getInstance");
        if (instance == null) {
            instance = new ForegroundTracker();
        }
        return instance;
    }

    /**
     * Scans running processes for the one named like the package and answers true only when its
     * importance is IMPORTANCE_FOREGROUND; it answers false before register, when the list is
     * null, or when no entry matches.
     */
    private boolean isAppInForeground() {
        if(null == application)
            return false;

        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();

        if(null == runningAppProcesses){
            return false;
        }else{
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if(appProcess.processName.equals(application.getPackageName())){
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                        return true;
                }
            }
        }

        return false;
    }

    public void register(Application applicationContext) throws Exception{
        application = applicationContext;
        if(null == applicationContext)
            throw new Exception("Invalid Application Context!");

        application.registerActivityLifecycleCallbacks(this);
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.w(TAG, "onActivityCreated activity=" + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.w(TAG, "onActivityDestroyed activity=" + activity);

        // Identity comparison: destroying any other activity leaves topActivity and the listener
        // untouched.
        if(topActivity == activity){
            topActivity = null;

            if(null != listener)
                listener.onTopActivityChanged(foreground, null);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.w(TAG, "onActivityPaused activity=" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.w(TAG, "onActivityResumed activity=" + activity);

        // Set before notifying, so a listener calling getTopActivity sees the new activity.
        topActivity = activity;

        // This call carries the flag from before the recheck below, so on a first resume it
        // reports false and may be followed by onForegroundChanged(true, activity).
        if(null != listener)
            listener.onTopActivityChanged(foreground, activity);


        // the flag takes the process importance check
        boolean appInForeground = isAppInForeground();
        // Fires onForegroundChanged only when the computed value differs from the stored one.
        if(foreground != appInForeground){
            foreground = appInForeground;

            if(null != listener)
                listener.onForegroundChanged(foreground, topActivity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.w(TAG, "onActivitySaveInstanceState activity=" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.w(TAG, "onActivityStarted activity=" + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.w(TAG, "onActivityStopped activity=" + activity);

        // topActivity is kept here, so onForegroundChanged(false, ...) still names the last
        // resumed activity.
        boolean appInForeground = isAppInForeground();
        if(foreground != appInForeground){
            foreground = appInForeground;

            if(null != listener)
                listener.onForegroundChanged(foreground, topActivity);
        }
    }

    public void setListener(ForegroundListener listener){
        this.listener = listener;
    }

    public Activity getTopActivity(){
        Log.w(TAG, "getTopActivity mTopActivity=" + topActivity);
        return topActivity;
    }

    public interface ForegroundListener{
        void onTopActivityChanged(boolean foreground, Activity activity);
        void onForegroundChanged(boolean foreground, Activity activity);
    }
}
