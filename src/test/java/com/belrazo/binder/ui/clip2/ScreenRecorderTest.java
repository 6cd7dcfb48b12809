package com.belrazo.binder.ui.clip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {

    private final List<String> events = new ArrayList<>();

    private Recorder newRecorder(Context context) {
        ScreenRecorder recorder = new ScreenRecorder(context, 320);
        recorder.setListener(new Recorder.RecordingListener() {
            @Override
            public void onRecordingStarted() {
                events.add("started");
            }

            @Override
            public void onRecordingPaused() {
                events.add("paused");
            }

            @Override
            public void onRecordingResumed() {
                events.add("resumed");
            }

            @Override
            public void onRecordingFailed() {
                events.add("failed");
            }

            @Override
            public void onRecordingCompleted(String outputFile, long startTime) {
                events.add("completed " + outputFile);
            }

            @Override
            public Bitmap createWatermark(Bitmap lastFrame) {
                return lastFrame;
            }
        });
        return recorder;
    }

    @Test
    public void startWithoutScreenServiceFailsAndNeverReportsStarted() {
        Context context = RuntimeEnvironment.getApplication();
        Recorder recorder = newRecorder(context);
        View page = new View(context);
        page.layout(0, 0, 200, 300);
        recorder.setTargetView(page);

        recorder.start(new File(context.getCacheDir(), "clip.mp4").getPath());

        assertEquals(1, events.size());
        assertEquals("failed", events.get(0));
        assertFalse(recorder.isRecording());
    }

    @Test
    public void pausedClipStillCountsAsRecordingUntilResumed() {
        Recorder recorder = newRecorder(RuntimeEnvironment.getApplication());

        recorder.pause();
        assertTrue(recorder.isRecording());
        recorder.resume();
        assertFalse(recorder.isRecording());

        assertEquals("[paused, resumed]", events.toString());
    }
}
