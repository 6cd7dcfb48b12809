/*
 * Shows a camera preview in a small overlay window above other apps, which the user can drag
 * around. The constructor sizes the window from the screen, inflates the layout and registers this
 * object as the camera's touch listener and the max button's click listener. show and hide add or
 * remove the root view and start or stop the camera. Both are guarded by attached, so a repeated
 * call does nothing. Dragging turns raw touch coordinates into absolute top-left window offsets.
 */
package com.belrazo.binder.ui.clip2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.android.cameraview.CameraView;
import com.belrazo.core.R;
import com.belrazo.util.Log;

public class FloatingCameraWindow implements View.OnTouchListener, View.OnClickListener {

    private final static String TAG = "FloatingWindow";
    /**
     * True while rootView is added to the window manager, so show never adds the view twice and
     * hide never removes a view that is not there.
     */
    private boolean attached;
    private final Context context;
    private final WindowManager windowManager;
    private final View rootView;
    private final WindowManager.LayoutParams layoutParams;
    private int lastRawX;
    private int lastRawY;
    /**
     * The finger position inside the camera view at ACTION_DOWN, subtracted while dragging so the
     * window keeps its grip point instead of jumping its corner to the finger.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    private CameraView cameraView;
    /**
     * Static defaults that each constructor overwrites, so all instances share the most recent
     * size.
     */
    private static int initialWidth, initialHeight;

    static {
        initialWidth = 210;
        initialHeight = 280;
    }

    private final Point screenSize = new Point();

    private ImageButton maxButton;
    private FloatingWindowService.OnMaxClickListener maxClickListener;
    private int statusBarHeight;
    private int margin;

    public void setOnMaxClickListener(FloatingWindowService.OnMaxClickListener maxClickListener) {
        this.maxClickListener = maxClickListener;
    }

    /**
     * Its methods do nothing. It is registered in the constructor and removed in hide.
     */
    private CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView_) {

        }

        @Override
        public void onCameraClosed(CameraView cameraView_) {

        }

        @Override
        public void onPictureTaken(CameraView cameraView_, byte[] data) {

        }
    };

    public void hide() {
        Log.i(TAG, "hide: mIsAttached={}", attached);
        if (attached) {
            if (cameraView != null) {
                // The camera is stopped before the view is removed from the window manager.
                cameraView.stop();
                cameraView.removeCallback(cameraCallback);
            }
            windowManager.removeView(rootView);
            attached = false;
        }
    }

    public void show(int facing) {
        Log.i(TAG, "show: cameraId={}, mIsAttached={}", facing, attached);
        if (!attached) {
            if (cameraView != null) {
                // Facing is set before start so the camera opens on the requested lens, and start
                // is skipped if the camera is already open.
                cameraView.setFacing(facing);
                if (!cameraView.isCameraOpened()) {
                    cameraView.start();
                }
            }
            windowManager.addView(rootView, layoutParams);
            windowManager.updateViewLayout(rootView, layoutParams);
            attached = true;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_max) {
            if (maxClickListener != null) {
                // Passes the current facing so the listener can keep using the same camera.
                maxClickListener.onMaxClick(view, cameraView.getFacing());
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen coordinates are recorded for every action, before the switch, so
        // updatePosition always uses the latest point.
        lastRawX = (int) event.getRawX();
        lastRawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = (int) event.getX();
                touchOffsetY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                updatePosition();
                break;
        }
        // Consumes every event so that the move and up events of the gesture keep arriving here.
        return true;
    }

    public FloatingCameraWindow(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);
        // For a 1080x1920 screen, side is 360, so the window is 270 wide and 360 high, a 3:4
        // portrait box.
        int side = Math.min(screenSize.x, screenSize.y) / 3;
        initialWidth = side * 3 / 4;
        initialHeight = side;
        Log.i(TAG, "FloatingWindow: INITIAL_WIDTH={}, INITIAL_HEIGHT={}", initialWidth, initialHeight);
        layoutParams = createLayoutParams(initialWidth, initialHeight);

        rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_camera_view, null);
        cameraView = (CameraView) rootView.findViewById(R.id.camera);
        cameraView.setOnTouchListener(this);
        if (cameraView != null) {
            cameraView.addCallback(cameraCallback);
        }

        maxButton = (ImageButton) rootView.findViewById(R.id.btn_max);
        maxButton.setOnClickListener(this);
        // Converts 13dp to pixels with rounding. At density 3 this gives 39.
        margin = (int)(context.getResources().getDisplayMetrics().density * 13 + 0.5f);
    }

    public void setFacing(int facing) {
        Log.i(TAG, "setFacing: facing={}", facing);
        if (cameraView != null) {
            cameraView.setFacing(facing);
        }
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    private static android.view.WindowManager.LayoutParams createLayoutParams(int width, int height) {
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // API 26 and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps, and
        // older releases use the system alert type.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            //noinspection deprecation
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Not focusable and not touch-modal, so keys and touches outside the window go to whatever
        // is underneath.
        layoutParams.flags = android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        layoutParams.format = PixelFormat.RGBA_8888;
        // default position at the top end corner of the screen
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        // Starts 100px below the top. With END gravity, x is measured from the right edge.
        layoutParams.y = 100;
        return layoutParams;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    private void updatePosition() {
        // Switching to top-left gravity makes x and y absolute offsets from the left and top
        // edges. With END gravity left in place, a drag would move the window in the wrong
        // horizontal direction.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = lastRawX - touchOffsetX - margin;
        // Example: raw point (500, 800), touch offset (40, 60), margin 39 and status bar 72 give x
        // 421 and y 629. The status bar height stays 0 until setStatusBarHeight is called.
        layoutParams.y = lastRawY - touchOffsetY - margin - statusBarHeight;
        windowManager.updateViewLayout(rootView, layoutParams);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        windowManager.getDefaultDisplay().getSize(screenSize);
    }
}
