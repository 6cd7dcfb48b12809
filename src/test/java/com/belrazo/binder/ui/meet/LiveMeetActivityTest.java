package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveMeetActivityTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
    }

    private LiveMeetActivity startMeet() throws Exception {
        return MeetTestSupport.startMeet();
    }

    @Test
    public void theMeetScreenOpensOnTheStartedMeetAndLeaveEndsIt() throws Exception {
        LiveMeetActivity activity = startMeet();
        assertTrue(LiveMeetManager.isMeetActive());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.meet_btn_leave).getVisibility());

        int before = ShadowMxBinderSdkCoreWrapper.getRequestTypes().size();
        Tap.tap(activity.findViewById(R.id.meet_btn_leave));
        MeetTestSupport.idle(1000);
        String sent = ShadowMxBinderSdkCoreWrapper.getRequestTypes()
                .subList(before, ShadowMxBinderSdkCoreWrapper.getRequestTypes().size()).toString();
        assertTrue(sent, sent.contains("LEAVE_MEET"));
        assertFalse(LiveMeetManager.isMeetActive());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMeetServiceStartedWithTheMeetStopsWhenTheMeetEnds() throws Exception {
        LiveMeetActivity activity = startMeet();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MeetService.class.getName(), started.getComponent().getClassName());
        ServiceController<MeetService> service = Robolectric.buildService(MeetService.class, started).create().startCommand(0, 1);

        Tap.tap(activity.findViewById(R.id.meet_btn_leave));
        MeetTestSupport.idle(1000);
        Intent end = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MeetService.class.getName(), end.getComponent().getClassName());
        service.withIntent(end).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void theMeetScreenClosesAtOnceWhenNoMeetIsOn() throws Exception {
        MeetTestSupport.signIn();
        LiveMeetActivity activity = org.robolectric.Robolectric.buildActivity(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), null, 2)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
