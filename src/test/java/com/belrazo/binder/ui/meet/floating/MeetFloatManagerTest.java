package com.belrazo.binder.ui.meet.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Back to the running meet from outside its screen: the meet comes back full screen, no new one starts. */
@RunWith(RobolectricTestRunner.class)
public class MeetFloatManagerTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }

    @Test
    public void callingSomeoneDuringAMeetBringsTheMeetBackFullScreen() throws Exception {
        LiveMeetActivity meet = MeetTestSupport.startMeet();
        int started = ShadowMxBinderSdkCoreWrapper.getRequestTypes().size();
        Intent next = MeetTestSupport.floatAndCallBob(meet);
        assertEquals(LiveMeetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("call_type", -1));
        assertEquals(0, next.getIntExtra("floating_orientation", -1));
        assertFalse(MeetFloatManager.getInstance().isShowing());
        String sent = ShadowMxBinderSdkCoreWrapper.getRequestTypes()
                .subList(started, ShadowMxBinderSdkCoreWrapper.getRequestTypes().size()).toString();
        assertFalse(sent, sent.contains("START_MEET"));
    }
}
