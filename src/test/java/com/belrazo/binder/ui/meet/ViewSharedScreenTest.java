package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkPush;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another participant's screen share is offered to join on the meet screen, and goes when it ends. */
@RunWith(RobolectricTestRunner.class)
public class ViewSharedScreenTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }

    private static void boardEvent(String name) throws Exception {
        // the meet session's own board events: the first of the meet's event subscriptions
        String session = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            JSONObject json = new JSONObject(request);
            if (session == null && "SUBSCRIBE_BOARD_EVENTS".equals(json.optString("type"))
                    && MeetTestSupport.MEET_BOARD.equals(json.optString("object_id"))) {
                session = json.optString("request_id");
            }
        }
        SdkPush.pushTo(session, new JSONObject().put("events",
                new JSONArray().put(new JSONObject().put("name", name).put("page_id", "P9"))));
        MeetTestSupport.idle(500);
    }

    /** An event of the joined screen share's own subscription to the meet board (the last one). */
    private static void shareEvent(String name) throws Exception {
        String share = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            JSONObject json = new JSONObject(request);
            if ("SUBSCRIBE_BOARD_EVENTS".equals(json.optString("type"))
                    && MeetTestSupport.MEET_BOARD.equals(json.optString("object_id"))) {
                share = json.optString("request_id");
            }
        }
        SdkPush.pushTo(share, new JSONObject().put("events", new JSONArray().put(new JSONObject().put("name", name))));
        MeetTestSupport.idle(500);
    }

    @Test
    public void aShareStartedByBobIsOfferedAndItsEndTakesTheOfferAway() throws Exception {
        LiveMeetActivity activity = MeetTestSupport.startMeet();
        // the offer is for who is not in the meet's audio: I leave it from my tile's menu
        MeetTestSupport.pickOnMyTile(activity, R.string.Leave_Audio);
        assertFalse(LiveMeetManager.getInstance().isMyAudioOn());
        View banner = activity.findViewById(R.id.meet_sharing_banner);
        assertEquals(View.GONE, banner.getVisibility());

        // Bob shares his screen: the meet server has a desktop share in progress
        ShadowMxBinderSdkCoreWrapper.putProperty(MeetTestSupport.MEET_BOARD, "", "desktop_share_is_in_progress", true);
        boardEvent("SCREEN_SHARE_STARTED");
        assertEquals(View.VISIBLE, banner.getVisibility());

        // I take the offer: Bob's screen shows in the share area, its pages in a pager
        Tap.tap(banner);
        MeetTestSupport.idle(1000);
        assertTrue(LiveMeetManager.getInstance().isScreenShareJoined());
        View area = activity.findViewById(R.id.meet_share_container);
        assertEquals(View.VISIBLE, area.getVisibility());
        assertNotNull(area.findViewById(R.id.pager));

        // Bob pauses his share (the screen share hears it as its page change) and resumes it
        shareEvent("DOC_PAGE_CHANGED");
        MeetFragment meet = (MeetFragment) activity.getSupportFragmentManager().findFragmentByTag(MeetFragment.class.getSimpleName());
        for (int i = 0; i < 10 && !(meet.getChildFragmentManager().findFragmentById(R.id.meet_share_container) instanceof ScreenSharePauseFragment); i++) {
            MeetTestSupport.idle(200);
        }
        assertTrue(meet.getChildFragmentManager().findFragmentById(R.id.meet_share_container) instanceof ScreenSharePauseFragment);
        shareEvent("DOC_PAGE_HIDDEN");
        assertNotNull(area.findViewById(R.id.pager));

        boardEvent("SCREEN_SHARE_STOPPED");
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, area.getVisibility());
    }
}
