package com.belrazo.binder.meetconfig;

import static org.junit.Assert.assertFalse;

import android.view.View;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A started meet is restricted by its board's tags: one tagged MEET_WITHOUT_VIDEO=1 offers no camera.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetRestrictionsTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
    }

    @Test
    public void aMeetTaggedWithoutVideoOffersNoVideoButton() throws Exception {
        MeetTestSupport.signIn();
        String board = MeetTestSupport.MEET_BOARD;
        ShadowMxBinderSdkCoreWrapper.putList(board, "tags", new JSONArray().put(new JSONObject().put("id", "T1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "T1", "key", "MEET_WITHOUT_VIDEO");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "T1", "value", "1");
        LiveMeetActivity activity = MeetTestSupport.startMeetSignedIn();

        View video = activity.findViewById(R.id.meet_btn_video);
        assertFalse(video.isEnabled());
        assertFalse(LiveMeetManager.getInstance().isMyVideoOn());
    }
}
