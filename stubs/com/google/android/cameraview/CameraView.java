// Stand-in for the cameraview library (not served): a plain camera view. start() (c) opens it and
// stop() (d) closes it, telling the callbacks added by addCallback or a(callback); a() tells whether
// it is open; a picture (e) is the view's own pixels as a JPEG; a requested preview frame (b)
// carries no data.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    public interface d_2 {
        void onDataAvailable(byte[] data, int format, int width, int height, int rotation);
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private d_2 previewCallback;
    private d_2 manualPreviewCallback;
    private boolean opened;
    private int facing;
    private int flash;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void a(Callback callback) {
        addCallback(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void setPreviewCallback(d_2 callback) {
        previewCallback = callback;
    }

    public void setManualPreviewCallback(d_2 callback) {
        manualPreviewCallback = callback;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public int getFlash() {
        return flash;
    }

    public boolean isCameraOpened() {
        return opened;
    }

    public boolean a() {
        return isCameraOpened();
    }

    public void start() {
        if (!opened) {
            opened = true;
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onCameraOpened(this);
            }
        }
    }

    public void c() {
        start();
    }

    public void stop() {
        if (opened) {
            opened = false;
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onCameraClosed(this);
            }
        }
    }

    public void d() {
        stop();
    }

    public void b() {
        if (opened && manualPreviewCallback != null) {
            manualPreviewCallback.onDataAvailable(null, 0, getWidth(), getHeight(), 0);
        }
    }

    public void e() {
        if (!opened) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        byte[] data = out.toByteArray();
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onPictureTaken(this, data);
        }
    }
}
