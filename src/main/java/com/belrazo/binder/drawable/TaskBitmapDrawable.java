/*
 * Bitmap drawable that exposes a loading task through a weak reference; getTask yields null when
 * none is set or the task has been collected.
 */
package com.belrazo.binder.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class TaskBitmapDrawable extends BitmapDrawable {

    private WeakReference<AsyncTask<Object, Void, BitmapDrawable>> task;

    public AsyncTask<Object, Void, BitmapDrawable> getTask() {
        return task == null ? null : task.get();
    }
}
