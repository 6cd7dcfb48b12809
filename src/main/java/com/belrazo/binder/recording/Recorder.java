package com.belrazo.binder.recording;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.cameraview.CameraView;

/**
 * Screen recording contract. The listener set through setListener gets state changes and can
 * stamp the captured frames via createWatermark.
 */
public interface Recorder {
    void resumeRecording();
    void discardRecording();
    void stopRecording();
    boolean isRecording();
    void pauseRecording();
    long getEstimatedSize();
    void startRecording(String outputLocation);
    void setView(View view);
    void setListener(RecordingListener listener);
    void setCameraView(CameraView previewView);

    interface RecordingListener {
        void onRecordingError();

        void onRecordingStarted();

        void onRecordingPaused();

        void onRecordingResumed();

        Bitmap createWatermark(Bitmap bitmap);

        void onRecordingFinished(String filename, long elapsedTime);
    }
}
