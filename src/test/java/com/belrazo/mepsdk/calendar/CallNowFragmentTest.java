package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallNowFragmentTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
    }

    /** The home screen's Meetings plus, Video Meet: the call screen starts a video meet with the typed topic. */
    @Test
    public void videoMeetFromHomeStartsASessionWithTheTypedTopic() throws Exception {
        MeetTestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA);
        MXStackActivity activity = MeetTestSupport.openCallNow(2);
        ((EditText) activity.findViewById(R.id.et_meet_number)).setText("Quick sync");
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        activity.findViewById(R.id.btn_right_text).performClick();
        MeetTestSupport.idle(1000);
        String sent = ShadowMxBinderSdkCoreWrapper.getRequests()
                .subList(before, ShadowMxBinderSdkCoreWrapper.getRequests().size()).toString();
        assertTrue(sent, sent.contains("{\"type\":\"START_MEET\""));
        assertTrue(sent, sent.contains("\"topic\":\"Quick sync\""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(LiveMeetManager.getInstance().isMyVideoOn());
        assertTrue(activity.isFinishing());
    }

    /** Cancel on the call screen closes it and starts nothing. */
    @Test
    public void cancelClosesTheCallScreen() throws Exception {
        MeetTestSupport.signIn();
        MXStackActivity activity = MeetTestSupport.openCallNow(1);
        activity.findViewById(R.id.btn_left_text).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("START_MEET"));
    }
}
