package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrazo.mepsdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }

    @Test
    public void theShareButtonSharesMyScreenAndStopsIt() throws Exception {
        LiveMeetActivity activity = MeetTestSupport.startMeet();
        View share = activity.findViewById(R.id.meet_btn_share);
        View banner = activity.findViewById(R.id.meet_sharing_banner);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());

        share.performClick();
        MeetTestSupport.idle(1000);
        assertTrue(LiveMeetManager.getInstance().isScreenShareJoined());
        assertEquals(View.VISIBLE, banner.getVisibility());

        share.performClick();
        MeetTestSupport.idle(1000);
        assertFalse(LiveMeetManager.getInstance().isScreenShareJoined());
        assertEquals(View.GONE, banner.getVisibility());
    }
}
