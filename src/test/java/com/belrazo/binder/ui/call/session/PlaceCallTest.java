package com.belrazo.binder.ui.call.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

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

/** A 1:1 call placed from a contact's profile opens the call screen on the held call session; hung up, the next call places. */
@RunWith(RobolectricTestRunner.class)
public class PlaceCallTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        CallSessionHolder.getInstance().setSession(null);
    }

    @Test
    public void callingAContactOpensTheCallScreenAndAfterHangingUpTheNextCallPlaces() throws Exception {
        MeetTestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // my org's directory holds Bob Stone
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "org_id", "G1");
        ShadowMxBinderSdkCoreWrapper.putList("G1", "group_users", new JSONArray().put(new JSONObject().put("id", "U2")));
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "user_id", "U2");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "first_name", "Bob");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "last_name", "Stone");
        // the meet server's side of the call's meet (its key follows from the stand-in's count):
        // the call tag the start asked for on its inner board, and my own roster in it
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB100000000", "inner_board_id", "MB100000000");
        ShadowMxBinderSdkCoreWrapper.putList("MB100000000", "tags", new JSONArray().put(new JSONObject().put("id", "T1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("MB100000000", "T1", "key", "API_MXCallFlag");
        ShadowMxBinderSdkCoreWrapper.putProperty("MB100000000", "T1", "value", "true");
        ShadowMxBinderSdkCoreWrapper.putProperty("MB100000000", "", "is_myself", true);
        MainActivity home = TestSession.start(Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())));
        ProfileDetailsActivity profile = TestSession.openContact(home, "Bob Stone");
        Tap.tap(profile.findViewById(R.id.profile_detail_misc_call));
        MeetTestSupport.idle(1500);

        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequests().toString().contains("API_MXCallFlag"));
        assertNotNull(CallSessionHolder.getInstance().getSession());
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("call_type", -1));

        LiveMeetActivity call = Robolectric.buildActivity(LiveMeetActivity.class, next).setup().get();
        MeetTestSupport.idle(500);
        Fragment screen = call.getSupportFragmentManager().findFragmentById(R.id.MX_RootView);
        assertTrue(String.valueOf(screen), screen instanceof CallFragment);
        // a call, not a plain meet: the call panel shows Bob
        Tap.assertShows(call.findViewById(R.id.meet_peer_name));
        assertEquals("Bob Stone", ((TextView) call.findViewById(R.id.meet_peer_name)).getText().toString());

        // I hang up: the call screen closes, and calling Bob again places the next call
        Tap.tap(call.findViewById(R.id.meet_btn_leave));
        MeetTestSupport.idle(2500);
        assertTrue(call.isFinishing());
        Tap.tap(profile.findViewById(R.id.profile_detail_misc_call));
        MeetTestSupport.idle(1500);
        assertEquals(2, java.util.Collections.frequency(ShadowMxBinderSdkCoreWrapper.getRequestTypes(), "START_MEET"));
        assertEquals(LiveMeetActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
