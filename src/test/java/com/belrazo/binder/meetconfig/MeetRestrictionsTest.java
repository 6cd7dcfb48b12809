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
 * A started meet is restricted by its board's tags: one tagged MEET_WITHOUT_VIDEO=1 offers no camera,
 * and a Video Meet so tagged starts with my camera off.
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
        startTaggedWithoutVideo(1);
    }

    /** A Video Meet so tagged starts with my camera off, as its disabled Video button can't turn it off. */
    @Test
    public void aVideoMeetTaggedWithoutVideoStartsWithMyCameraOff() throws Exception {
        View video = startTaggedWithoutVideo(2);
        assertFalse(video.isSelected());
    }

    /** Starts a meet from the plus's item (1 voice, 2 video) tagged MEET_WITHOUT_VIDEO=1: its Video button. */
    private static View startTaggedWithoutVideo(int menuItem) throws Exception {
        MeetTestSupport.signIn();
        String board = MeetTestSupport.MEET_BOARD;
        ShadowMxBinderSdkCoreWrapper.putList(board, "tags", new JSONArray().put(new JSONObject().put("id", "T1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "T1", "key", "MEET_WITHOUT_VIDEO");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "T1", "value", "1");
        LiveMeetActivity activity = MeetTestSupport.startMeetSignedIn(menuItem);

        View video = activity.findViewById(R.id.meet_btn_video);
        assertFalse(video.isEnabled());
        assertFalse(LiveMeetManager.getInstance().isMyVideoOn());
        return video;
    }
}
