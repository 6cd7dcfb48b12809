package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.CallNowFragment;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveMeetActivityTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
    }

    /** Starts a meet through the calendar's meet-now screen and opens the live screen it starts. */
    private LiveMeetActivity startMeet() throws Exception {
        MeetTestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA);
        MXStackActivity host = MeetTestSupport.open(CallNowFragment.class, null);
        CallNowFragment fragment = MeetTestSupport.primary(host);
        ((EditText) host.findViewById(R.id.et_meet_number)).setText("Standup");
        View start = new View(host);
        start.setId(R.id.btn_right_text);
        fragment.onClick(start);
        MeetTestSupport.idle(1000);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), next.getComponent().getClassName());
        LiveMeetActivity activity = Robolectric.buildActivity(LiveMeetActivity.class, next).setup().get();
        MeetTestSupport.idle(1000);
        return activity;
    }

    @Test
    public void theMeetScreenOpensOnTheStartedMeetAndLeaveEndsIt() throws Exception {
        LiveMeetActivity activity = startMeet();
        assertTrue(LiveMeetManager.isMeetActive());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.meet_btn_leave).getVisibility());

        int before = ShadowMxBinderSdkCoreWrapper.getRequestTypes().size();
        activity.findViewById(R.id.meet_btn_leave).performClick();
        MeetTestSupport.idle(1000);
        String sent = ShadowMxBinderSdkCoreWrapper.getRequestTypes()
                .subList(before, ShadowMxBinderSdkCoreWrapper.getRequestTypes().size()).toString();
        assertTrue(sent, sent.contains("LEAVE_MEET"));
        assertFalse(LiveMeetManager.isMeetActive());
    }
}
