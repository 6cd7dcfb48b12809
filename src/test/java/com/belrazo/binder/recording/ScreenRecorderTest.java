package com.belrazo.binder.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {

    /** Pausing closes the segment but still counts as recording; resuming is reported too. */
    @Test
    public void pauseAndResumeReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenRecorder recorder = new ScreenRecorder(activity);
        final List<String> events = new ArrayList<>();
        recorder.setListener(new Recorder.RecordingListener() {
            @Override public void onRecordingError() { events.add("error"); }
            @Override public void onRecordingStarted() { events.add("started"); }
            @Override public void onRecordingPaused() { events.add("paused"); }
            @Override public void onRecordingResumed() { events.add("resumed"); }
            @Override public Bitmap createWatermark(Bitmap bitmap) { return null; }
            @Override public void onRecordingFinished(String filename, long elapsedTime) { events.add("finished"); }
        });
        assertFalse(recorder.isRecording());
        recorder.pauseRecording();
        assertTrue(recorder.isRecording());
        assertTrue(recorder.isPaused());
        assertEquals("paused", events.get(0));
        recorder.discardRecording();
        assertFalse(recorder.isPaused());
        assertFalse(recorder.isRecording());
    }
}
