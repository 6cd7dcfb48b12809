/*
 * Records the screen and the microphone into an MPEG-4 file through a MediaProjection. The caller
 * runs startProjection with the user's consent result, sets sizes and rates with setVideoConfig,
 * and then calls startRecord. startRecord prepares a MediaRecorder whose input surface receives a
 * virtual display mirroring the screen. stopRecording releases the recorder, the display and the
 * surface, while the projection stays set until onDestroy, so startRecord can be called again. The
 * recording flag decides whether start and stop act at all.
 */
package com.belrazo.binder.ui.clip2;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.view.Surface;

import com.belrazo.util.Log;

import java.io.IOException;

public class RecordService extends Service {

    private static final String TAG = RecordService.class.getSimpleName();

    public class LocalBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }


    /**
     * True only between a successful startRecord and the next stopRecording.
     */
    private boolean recording;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private Surface surface;
    private VirtualDisplay virtualDisplay;

    private int width = 720;
    private int height = 1280;
    /**
     * densityDpi and frameRate stay 0 until setVideoConfig is called.
     */
    private int densityDpi;
    private int frameRate;

    @TargetApi(21)
    private void createVirtualDisplay() {
        // Start capture the screen
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width, height, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        HandlerThread serviceThread = new HandlerThread("record_service_thread", Process.THREAD_PRIORITY_BACKGROUND);
        serviceThread.start();
        recording = false;
    }

    @Override
    @TargetApi(21)
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();

        if (mediaProjection != null) {
            // Stopping the projection also notifies the registered callback, whose onStop calls
            // stopRecording.
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @TargetApi(21)
    private void prepareRecorder(String videoPath) {
        Log.i(TAG, "initRecorder: frameRate={}, width={}, height={}, videoPath={}", frameRate, width, height, videoPath);

        mediaRecorder = new MediaRecorder();
        // MediaRecorder enforces a call order: sources first, then the output format, then the
        // file, size and encoders, and prepare last.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setCaptureRate(frameRate);
        mediaRecorder.setVideoFrameRate(frameRate);
        // The video bitrate is fixed at 500 kbit/s.
        mediaRecorder.setVideoEncodingBitRate(500 * 1000);
        try {
            mediaRecorder.prepare();
            // If prepare fails, the recorder is released and left null, and startRecord returns
            // false.
            surface = mediaRecorder.getSurface();
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @TargetApi(21)
    public boolean stopRecording() {
        if(!recording) {
            return false;
        }
        // The flag is cleared before teardown, so a second call, for example from the projection's
        // onStop, returns false and does nothing.
        recording = false;
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        // The surface is released but the field is not cleared. The next prepareRecorder replaces
        // it.
        if (surface != null) {
            surface.release();
        }

        return true;
    }

    public void setVideoConfig(int width, int height, int densityDpi, int frameRate) {
        this.width = width;
        this.height = height;
        this.densityDpi = densityDpi;
        this.frameRate = frameRate;
    }

    public boolean startRecord(String videoPath) {
        Log.i(TAG, "startRecord: videoPath={}", videoPath);
        Log.i(TAG, "startRecord: running={}", recording);
        // Refuses without a projection or while already recording.
        if (mediaProjection == null || recording) {
            return false;
        }
        prepareRecorder(videoPath);
        if (mediaRecorder == null) {
            return false;
        }
        // The display is created after prepare, so the recorder's surface exists, and before
        // start, so recording begins with frames arriving.
        createVirtualDisplay();
        mediaRecorder.start();
        recording = true;
        return true;
    }

    public void startProjection(Context context, int resultCode, Intent data) {
        // Below API 21 nothing happens and mediaProjection stays null, so startRecord returns
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            prepareProjection();
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)
                    context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
            // From Android 14 a projection captures only with a callback registered: the
            // recording ends when the projection is stopped.
            if (mediaProjection != null) {
                mediaProjection.registerCallback(new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        stopRecording();
                    }
                }, null);
            }
        }
    }

    private void prepareProjection() {
    }

    /**
     * Pause and resume leave the recording flag unchanged, so stopRecording still works while
     * paused.
     */
    public void pauseRecording() {
        if (mediaRecorder != null) {
            mediaRecorder.pause();
        }
    }

    public void resumeRecording() {
        if (mediaRecorder != null) {
            mediaRecorder.resume();
        }
    }
}
