package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belrazo.mepsdk.R;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.meet.HandleJoinMeetActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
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

    /** I'm in a Voice Meet, full screen, when it is ended for all on the server (its SESSION_ENDED, as when its host ends it): the meet screen closes. */
    @Test
    public void theMeetScreenClosesWhenTheHostEndsTheMeet() throws Exception {
        LiveMeetActivity activity = startMeet();
        ShadowMxBinderSdkCoreWrapper.pushChange("SUBSCRIBE_BOARD_EVENTS", MeetTestSupport.MEET_BOARD,
                new JSONObject().put("events", new JSONArray().put(new JSONObject().put("name", "SESSION_ENDED"))), true);
        assertTrue(MeetTestSupport.waitUntil(() -> !LiveMeetManager.isMeetActive()));
        MeetTestSupport.idle(500);
        assertTrue(activity.isFinishing());
    }

    /** I follow a running meet's link; the host ends the meet before its screen shows, which then closes at once. */
    @Test
    public void theMeetScreenClosesAtOnceWhenNoMeetIsOn() throws Exception {
        MeetTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty("MB123456789", "", "meet_key", "123456789");
        Intent link = MoxoSchemeActivity.createIntent(RuntimeEnvironment.getApplication(),
                Uri.parse("https://127.0.0.1:18443/meet?action=join&sessioncode=123456789"), false);
        link.setAction(Intent.ACTION_VIEW);
        Activity scheme = Robolectric.buildActivity(MoxoSchemeActivity.class, link).setup().get();
        MeetTestSupport.waitUntil(() -> shadowOf(scheme).peekNextStartedActivity() != null);
        Robolectric.buildActivity(HandleJoinMeetActivity.class, shadowOf(scheme).getNextStartedActivity()).setup();
        MeetTestSupport.waitUntil(() -> LiveMeetManager.isMeetActive()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent meet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), meet.getComponent().getClassName());

        ShadowMxBinderSdkCoreWrapper.pushChange("SUBSCRIBE_BOARD_EVENTS", "MB123456789",
                new JSONObject().put("events", new JSONArray().put(new JSONObject().put("name", "SESSION_ENDED"))), true);
        assertTrue(MeetTestSupport.waitUntil(() -> !LiveMeetManager.isMeetActive()));
        LiveMeetActivity activity = Robolectric.buildActivity(LiveMeetActivity.class, meet).setup().get();
        assertTrue(activity.isFinishing());
    }
}
