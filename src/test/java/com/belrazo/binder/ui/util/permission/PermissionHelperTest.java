package com.belrazo.binder.ui.util.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.chat.VoiceRecorder;
import com.belrazo.mepsdk.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A job that needs a permission the app lacks asks the system for it and goes on only once it is
 * granted: recording a voice message with the chat's microphone button.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @After
    public void tearDown() {
        if (VoiceRecorder.getInstance().isRecording()) {
            VoiceRecorder.getInstance().stop(true);
        }
        ChatTestSupport.signOut();
    }

    private static void press(View voice) throws Exception {
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ChatTestSupport.idle(800);
    }

    @Test
    public void theMicrophoneIsAskedForAndOnceGrantedTheButtonRecords() throws Exception {
        ChatTestSupport.signIn();
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
        Activity activity = chat.getActivity();
        press(chat.getView().findViewById(R.id.iv_voice));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // nothing is recorded before the answer
        assertFalse(VoiceRecorder.getInstance().isRecording());
        // the user grants it in the system's dialog
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ChatTestSupport.idle(300);
        press(chat.getView().findViewById(R.id.iv_voice));
        assertTrue(VoiceRecorder.getInstance().isRecording());
    }
}
