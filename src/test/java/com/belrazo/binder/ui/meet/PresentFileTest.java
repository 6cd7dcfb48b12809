package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.meetsdk.share.ShareFragment;
import com.belrazo.mepsdk.R;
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

    /** Share, Files: the file I pick on the device goes into the meet and its page is presented there. */
    @Test
    public void aFilePickedFromTheShareMenuIsPresentedInTheMeet() throws Exception {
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

        // the file's page is presented in the share area, on the annotation panel
        LiveShareViewFragment presenting = null;
        for (Fragment screen : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment shown : screen.getChildFragmentManager().getFragments()) {
                if (shown instanceof LiveShareViewFragment) {
                    presenting = (LiveShareViewFragment) shown;
                }
            }
        }
        assertNotNull(presenting);
        ShareFragment pages = (ShareFragment) presenting.getChildFragmentManager().findFragmentById(R.id.fl_pager_holder);
        String page = LiveMeetManager.getInstance().getCurrentPage().getId();
        assertTrue(sent, sent.contains("{\"type\":\"SWITCH_PAGE\""));
        assertEquals(page, pages.getCurrentEntity().getId());
        assertEquals(View.VISIBLE, presenting.getView().findViewById(R.id.page_annotation).getVisibility());
    }
}
