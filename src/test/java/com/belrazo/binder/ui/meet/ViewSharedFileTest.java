package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.meetsdk.share.ShareFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkPush;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewSharedFileTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
    }

    /** Bob presents a file: I join his file share and its shared page shows in the share area. */
    @Test
    public void aFileBobPresentsShowsInTheShareArea() throws Exception {
        LiveMeetActivity activity = MeetTestSupport.startMeet();
        // the meet server: Bob's file (page P7) is being presented
        ShadowMxBinderSdkCoreWrapper.putList(MeetTestSupport.MEET_BOARD, "files", new JSONArray()
                .put(new JSONObject().put("id", "F7").put("pages", new JSONArray().put(new JSONObject().put("id", "P7")))));
        ShadowMxBinderSdkCoreWrapper.putProperty(MeetTestSupport.MEET_BOARD, "", "page_share_is_started", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(MeetTestSupport.MEET_BOARD, "", "page_share_sharing_page", "P7");
        String session = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            JSONObject json = new JSONObject(request);
            if (session == null && "SUBSCRIBE_BOARD_EVENTS".equals(json.optString("type"))
                    && MeetTestSupport.MEET_BOARD.equals(json.optString("object_id"))) {
                session = json.optString("request_id");
            }
        }
        SdkPush.pushTo(session, new JSONObject().put("events",
                new JSONArray().put(new JSONObject().put("name", "PAGE_SHARING_SWITCHED"))));
        MeetTestSupport.waitUntil(() -> LiveMeetManager.getInstance().getCurrentPage() != null);
        MeetTestSupport.idle(1000);

        View area = activity.findViewById(R.id.meet_share_container);
        assertEquals(View.VISIBLE, area.getVisibility());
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
        assertNotNull(pages);
        assertEquals("P7", LiveMeetManager.getInstance().getCurrentPage().getId());
        assertTrue(LiveMeetManager.getInstance().isFilePresenting());
    }
}
