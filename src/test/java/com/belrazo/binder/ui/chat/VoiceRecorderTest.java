package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Recording a voice message through the microphone's stand-in: each recording gets its own file
 * in the record folder, and a discarded one leaves nothing behind.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // the recorder is one for the app: the next test records where the app does
        VoiceRecorder.getInstance().setRecordDir(null);
    }

    @Test
    public void recordKeepOrDiscard() throws Exception {
        VoiceRecorder recorder = VoiceRecorder.getInstance();
        recorder.setRecordDir(folder.getRoot().getAbsolutePath());

        recorder.prepare();
        String first = recorder.getRecordAbsPath();
        assertNotNull(first);
        assertTrue(first.startsWith(new File(folder.getRoot(), "voice").getAbsolutePath()));
        assertTrue(recorder.startRecord());
        assertTrue(recorder.isRecording());
        recorder.stop(false);
        assertFalse(recorder.isRecording());
        // a kept recording keeps its path for the upload
        assertNotNull(recorder.getRecordAbsPath());

        Thread.sleep(2);
        recorder.prepare();
        String second = recorder.getRecordAbsPath();
        assertNotEquals(first, second);
        new File(second).createNewFile();
        assertTrue(recorder.startRecord());
        recorder.stop(true);
        assertFalse(new File(second).exists());
        assertNull(recorder.getRecordAbsPath());
    }
}
