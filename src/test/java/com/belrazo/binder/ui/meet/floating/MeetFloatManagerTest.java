package com.belrazo.binder.ui.meet.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** Back to the running meet from outside its screen: the meet comes back full screen, no new one starts. */
@RunWith(RobolectricTestRunner.class)
public class MeetFloatManagerTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }

    @Test
    public void callingSomeoneDuringAMeetBringsTheMeetBackFullScreen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        LiveMeetActivity meet = MeetTestSupport.startMeet();
        // Back leaves the meet screen, the meet floats, and Bob of my org's directory is called from home
        meet.onBackPressed();
        MeetTestSupport.meetScreen.pause().stop().destroy();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "org_id", "G1");
        ShadowMxBinderSdkCoreWrapper.putList("G1", "group_users", new JSONArray().put(new JSONObject().put("id", "U2")));
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "first_name", "Bob");
        int started = ShadowMxBinderSdkCoreWrapper.getRequestTypes().size();
        MainActivity home = TestSession.start(Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())));
        ProfileDetailsActivity profile = TestSession.openContact(home, "Bob");
        Tap.tap(profile.findViewById(R.id.profile_detail_misc_call));
        MeetTestSupport.idle(500);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("call_type", -1));
        assertEquals(0, next.getIntExtra("floating_orientation", -1));
        assertFalse(MeetFloatManager.getInstance().isShowing());
        String sent = ShadowMxBinderSdkCoreWrapper.getRequestTypes()
                .subList(started, ShadowMxBinderSdkCoreWrapper.getRequestTypes().size()).toString();
        assertFalse(sent, sent.contains("START_MEET"));
    }
}
