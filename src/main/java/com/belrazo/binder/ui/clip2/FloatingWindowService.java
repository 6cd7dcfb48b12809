/*
 * Bound service that owns one floating camera window. The window is created in onCreate, shown on
 * bind using a camera id and status bar height taken from the intent extras, and hidden and
 * dropped in onDestroy. Clients reach the service through LocalBinder and call it directly to
 * change facing, set the max listener, hide the window or get the camera view. The methods that
 * check window for null can be called after onDestroy, while hideWindow and onConfigurationChanged
 * need the window to still exist.
 */
package com.belrazo.binder.ui.clip2;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;

import com.google.android.cameraview.CameraView;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.util.Log;

public class FloatingWindowService extends Service {

    private static final String TAG = "FloatingWindowService";

    private FloatingCameraWindow window;

    public void setOnMaxClickListener(FloatingWindowService.OnMaxClickListener listener) {
        if (window != null) {
            window.setOnMaxClickListener(listener);
        }
    }

    public interface OnMaxClickListener {
        void onMaxClick(View v, int facing);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        if (intent != null) {
            // The "cameraId" extra defaults to the front camera id, and "statusBarHeight" defaults
            // to 0.
            int facing = intent.getIntExtra("cameraId", MXCamerasUtil.getFrontCameraId());
            int statusBarHeight = intent.getIntExtra("statusBarHeight", 0);
            if (window != null) {
                window.show(facing);
                // Setting the status bar height after show has no effect on the first placement,
                // because that height is read only while dragging.
                window.setStatusBarHeight(statusBarHeight);
            }
        }
        // Every bind returns a new binder, but each one gives back this same service instance.
        return new LocalBinder();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        android.util.Log.i(TAG, "onConfigurationChanged(Configuration)");
        window.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();

        window = new FloatingCameraWindow(this);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();

        // Removes the overlay before the reference is dropped, so no window stays on screen after
        // the service is gone.
        window.hide();
        window = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: intent={}", intent);
        // Sticky, so the system recreates the service after killing it. The start intent itself is
        // only logged.
        return START_STICKY;
    }

    public void setCameraFacing(int facing) {
        if (window != null) {
            window.setFacing(facing);
        }
    }

    public void hideWindow() {
        window.hide();
    }

    public CameraView getCameraView() {
        if (window != null) {
            return window.getCameraView();
        }
        return null;
    }

    public class LocalBinder extends Binder {
        public FloatingWindowService getService() {
            return FloatingWindowService.this;
        }
    }
}
