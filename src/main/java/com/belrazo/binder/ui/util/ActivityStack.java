/*
 * Keeps a process-wide list of weak references to activities so they can be finished by class.
 * Callers add an activity with addActivity and remove it with removeActivity, and every scan also
 * drops entries whose activity has been collected. The list is static and shared through the
 * single instance.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

public class ActivityStack {

    /**
     * Weak references keep finished activities from being held in memory by this list; iteration
     * runs from the oldest added entry to the newest.
     */
    private static Stack<WeakReference<Activity>> activities = new Stack<WeakReference<Activity>>();

    private static volatile ActivityStack instance = new ActivityStack();

    private ActivityStack() {
        // hide constructor
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        // Removal goes through the iterator so the list can shrink during the scan; every entry
        // pointing at this activity is removed, not only the first.
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            WeakReference<Activity> next = it.next();
            Activity ref = next.get();
            if (ref == null) {
                it.remove();
            } else if (ref == activity) {
                it.remove();
            }
        }
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<Activity>(activity));
    }

    public void finishMatching(Class<?> clazz) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            WeakReference<Activity> next = it.next();
            Activity ref = next.get();
            if (ref == null) {
                it.remove();
            } else if (ref.getClass().equals(clazz)) {
                it.remove();
                ref.finish();
            }
        }
    }

    public void finishAllExcept(Class<?> clazz) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            WeakReference<Activity> next = it.next();
            Activity ref = next.get();
            if (ref == null) {
                it.remove();
                continue;
            }

            if (!ref.getClass().equals(clazz)) {
                it.remove();
                (ref).finish();
            }
        }
    }
}
