// A stand-in for the platform's screen-capture grant: the projection token (IMediaProjection) that
// the system's capture dialog hands back under EXTRA_MEDIA_PROJECTION when the user allows the
// capture. It is started by the MediaProjection made from it, captures video only, and tells the
// callbacks it holds when it stops.
package com.belrazo.shadows;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class StandInMediaProjection extends IMediaProjection.Stub {

    private final List<IMediaProjectionCallback> callbacks = new ArrayList<>();
    private boolean started;
    private ActivityOptions.LaunchCookie launchCookie;
    private int taskId = -1;

    /** The result data of the capture dialog, as the system returns it when the capture is allowed. */
    public static Intent allowedCapture() {
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new StandInMediaProjection());
        return new Intent().putExtras(extras);
    }

    @Override
    public void start(IMediaProjectionCallback callback) {
        started = true;
        registerCallback(callback);
    }

    @Override
    public void stop() throws RemoteException {
        if (!started) {
            return;
        }
        started = false;
        for (IMediaProjectionCallback callback : new ArrayList<>(callbacks)) {
            callback.onStop();
        }
    }

    @Override
    public boolean canProjectAudio() {
        return false;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        return flags;
    }

    @Override
    public void registerCallback(IMediaProjectionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void unregisterCallback(IMediaProjectionCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        return launchCookie;
    }

    @Override
    public int getTaskId() {
        return taskId;
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
        launchCookie = cookie;
    }

    @Override
    public void setTaskId(int id) {
        taskId = id;
    }

    @Override
    public boolean isValid() {
        return started;
    }

    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
    }
}
