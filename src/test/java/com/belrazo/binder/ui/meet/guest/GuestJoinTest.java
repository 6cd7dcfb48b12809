package com.belrazo.binder.ui.meet.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.anonymous.AnonymousEnterNameActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A signed-out user joins a meet from its link as a guest. */
@RunWith(RobolectricTestRunner.class)
public class GuestJoinTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }

    @Test
    public void aSignedOutGuestWhoGivesANameEntersTheMeet() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // the meet link's screen asks a signed-out user for a name
        AnonymousEnterNameActivity.start(RuntimeEnvironment.getApplication(), "123456789", null);
        AnonymousEnterNameActivity names = Robolectric.buildActivity(AnonymousEnterNameActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) names.findViewById(R.id.anonymous_name)).setText("Gus");
        names.findViewById(R.id.anonymous_join).performClick();
        MeetTestSupport.idle(2000);

        String sent = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(sent, sent.contains("{\"type\":\"JOIN_MEET\"") && sent.contains("123456789") && sent.contains("Gus"));
        assertTrue(LiveMeetManager.isMeetActive());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), next.getComponent().getClassName());
    }
}
