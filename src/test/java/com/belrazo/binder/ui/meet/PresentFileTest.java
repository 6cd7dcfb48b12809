package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PresentFileTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
    }

    /** Share, Files: the file I pick on the device is put into the meet to be shown. */
    @Test
    public void aFilePickedFromTheShareMenuIsSharedInTheMeet() throws Exception {
        LiveMeetActivity activity = MeetTestSupport.startMeet();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MeetTestSupport.tapShare(activity, "Files");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Plan.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4 plan".getBytes("UTF-8"));
        }
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        MeetTestSupport.idle(2000);
        String sent = ShadowMxBinderSdkCoreWrapper.getRequests()
                .subList(before, ShadowMxBinderSdkCoreWrapper.getRequests().size()).toString();
        // the file goes up into the meet's board, to be presented from there
        assertTrue(sent, sent.contains("{\"type\":\"UPLOAD_ORIGINAL_FILE\""));
        assertTrue(sent, sent.contains("\"object_id\":\"" + MeetTestSupport.MEET_BOARD + "\""));
        assertTrue(sent, sent.contains("Plan.pdf"));
    }
}
