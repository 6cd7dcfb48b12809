package com.belrazo.binder.ui.meet.floating;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FloatOnBackTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
    }

    @Test
    public void leavingTheMeetScreenWithBackFloatsTheMeetThatGoesOn() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        LiveMeetActivity activity = MeetTestSupport.startMeet();
        activity.onBackPressed();
        MeetTestSupport.meetScreen.pause().stop().destroy();
        MeetTestSupport.idle(300);
        assertTrue(LiveMeetManager.isMeetActive());
        assertTrue(MeetFloatManager.getInstance().isShowing());

        // the meet ends: its float goes
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.idle(500);
        assertFalse(MeetFloatManager.getInstance().isShowing());
    }
}
