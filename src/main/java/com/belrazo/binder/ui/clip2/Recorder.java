package com.belrazo.binder.ui.clip2;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.cameraview.CameraView;

/**
 * A clip recorder: records the target view (and the camera view over it) into one video file and
 * tells its listener how the recording goes.
 */
public interface Recorder {
    void start(String outputFile);
    void stop();
    void pause();
    void resume();
    void release();
    boolean isRecording();
    long getEstimatedSize();
    void setListener(RecordingListener listener);
    void setTargetView(View view);
    void onCameraViewChanged(CameraView view);

    interface RecordingListener {
        void onRecordingStarted();

        void onRecordingPaused();

        void onRecordingResumed();

        void onRecordingFailed();

        void onRecordingCompleted(String outputFile, long startTime);

        Bitmap createWatermark(Bitmap lastFrame);
    }
}
