package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkPush;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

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

    @Test
    public void aShareStartedByBobIsOfferedAndItsEndTakesTheOfferAway() throws Exception {
        LiveMeetActivity activity = MeetTestSupport.startMeet();
        // the offer is for who is not in the meet's audio
        LiveMeetManager.getInstance().leaveAudio(null);
        MeetTestSupport.idle(500);
        assertFalse(LiveMeetManager.getInstance().isMyAudioOn());
        View banner = activity.findViewById(R.id.meet_sharing_banner);
        assertEquals(View.GONE, banner.getVisibility());

        boardEvent("SCREEN_SHARE_STARTED");
        assertEquals(View.VISIBLE, banner.getVisibility());

        boardEvent("SCREEN_SHARE_STOPPED");
        assertEquals(View.GONE, banner.getVisibility());
    }
}
