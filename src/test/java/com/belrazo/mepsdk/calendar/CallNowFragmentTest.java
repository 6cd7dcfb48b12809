package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void meetNowStartsASessionWithTheTypedTopic() throws Exception {
        MeetTestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA);
        MXStackActivity activity = MeetTestSupport.open(CallNowFragment.class, null);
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
        assertTrue(activity.isFinishing());
    }
}
