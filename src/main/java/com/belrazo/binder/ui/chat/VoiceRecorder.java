package com.belrazo.binder.ui.chat;

import android.media.MediaRecorder;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * The one microphone recorder of the app, shared by the chat voice message and the annotation
 * voice bubble. prepare() picks a new file, start()/startRecord() record into it, stop(true)
 * throws the file away.
 */
public class VoiceRecorder {
    private static final String TAG = "VoiceRecorder";
    private static VoiceRecorder instance;

    private String recordDir;
    private String recordPath;
    private MediaRecorder recorder;
    private boolean paused;
    /** A file was picked by prepare() and no recording has gone into it yet. */
    private boolean prepared;

    public static synchronized VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    public void setRecordDir(String dir) {
        this.recordDir = dir;
    }

    /**
     * Picks the file the next recording goes to.
     */
    public void prepare() {
        String dir = recordDir != null ? recordDir : BinderSdkController.getStorageDir();
        if (dir == null) {
            recordPath = null;
            return;
        }
        File folder = new File(dir, "voice");
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "prepare: cannot create " + folder);
            recordPath = null;
            return;
        }
        recordPath = new File(folder, "voice_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        prepared = true;
    }

    public String getRecordAbsPath() {
        return recordPath;
    }

    /**
     * Records into the file prepare() picked, or into a new one when none is waiting.
     */
    public void start() {
        if (!prepared) {
            prepare();
        }
        startRecord();
    }

    /**
     * Starts recording into the prepared file; false when there is no file or the microphone
     * refuses.
     */
    public synchronized boolean startRecord() {
        if (recordPath == null || !prepared) {
            prepare();
            if (recordPath == null) {
                return false;
            }
        }
        release();
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(recordPath);
            r.prepare();
            r.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecord failed", e);
            r.release();
            return false;
        }
        recorder = r;
        paused = false;
        prepared = false;
        return true;
    }

    public synchronized void pause() {
        if (recorder != null && !paused) {
            recorder.pause();
            paused = true;
        }
    }

    public synchronized void resume() {
        if (recorder != null && paused) {
            recorder.resume();
            paused = false;
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * Ends the recording; with discard the file is deleted and the path forgotten.
     */
    public synchronized void stop(boolean discard) {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() right after start() has no data: the file is useless
                Log.w(TAG, "stop: no audio recorded");
                discard = true;
            }
        }
        release();
        if (discard && recordPath != null) {
            new File(recordPath).delete();
            recordPath = null;
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        paused = false;
    }
}
