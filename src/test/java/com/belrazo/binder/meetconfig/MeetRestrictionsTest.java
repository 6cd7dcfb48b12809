package com.belrazo.binder.meetconfig;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A started meet is restricted by its board's tags: one tagged MEET_WITHOUT_VIDEO=1 has no video.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetRestrictionsTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }

    @Test
    public void aMeetTaggedWithoutVideoHasNoVideo() throws Exception {
        MeetTestSupport.startMeet();
        assertTrue(MeetFeatures.hasVideo());

        String board = MeetTestSupport.MEET_BOARD;
        ShadowMxBinderSdkCoreWrapper.putList(board, "tags", new JSONArray().put(new JSONObject().put("id", "T1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "T1", "key", "MEET_WITHOUT_VIDEO");
        ShadowMxBinderSdkCoreWrapper.putProperty(board, "T1", "value", "1");
        assertFalse(MeetFeatures.hasVideo());
    }
}
