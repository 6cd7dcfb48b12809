package com.belrazo.binder.recording;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.cameraview.CameraView;

/**
 * Camera capture contract. The listener set through setCaptureListener gets state changes and can
 * transform captured bitmaps via processBitmap.
 */
public interface Recorder {
    void stopCamera();
    void startCamera();
    void stopRecording();
    boolean isRecording();
    void takePicture();
    long getElapsedTime();
    void saveImage(String labelOption);
    void setPreviewView(View view);
    void setCaptureListener(RecordingListener listener);
    void setCameraView(CameraView previewView);

    interface RecordingListener {
        void onCameraError();

        void onCaptureStarted();

        void onCaptureStopped();

        void onCaptureFinished();

        Bitmap processBitmap(Bitmap bitmap);

        void onVideoSaved(String filename, long elapsedTime);
    }
}
