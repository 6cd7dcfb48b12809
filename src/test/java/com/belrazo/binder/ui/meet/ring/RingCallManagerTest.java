package com.belrazo.binder.ui.meet.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.SdkTestSupport;
import com.belrazo.sdk.client.ChatClientDelegate;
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

import java.util.List;

/** A meet invitation pushed by the server rings until I answer or it times out; my own meet never rings. */
@RunWith(RobolectricTestRunner.class)
public class RingCallManagerTest {
    private final SdkTestSupport sdk = new SdkTestSupport();

    @After
    public void tearDown() {
        SdkTestSupport.unlink();
    }

    /** Signs in, which starts the push service, and starts that service as the system does. */
    private void signInWithPushService() throws Exception {
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.linkWithAccessToken("tok", "https://" + SdkTestSupport.DOMAIN, sdk.<ChatClientDelegate>record());
        sdk.waitFor(1);
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        Robolectric.buildService(MXRemoteNotificationService.class, started.get(started.size() - 1)).create().startCommand(0, 1);
    }

    /** The server pushes an invitation to the meet of that key ("Weekly sync"): the screen it starts, if any. */
    private static Intent invite(String meetKey, boolean mine) throws Exception {
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB" + meetKey, "is_meet", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB" + meetKey, "is_owner", mine);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB" + meetKey, "name", "Weekly sync");
        ChatTestSupport.push("SUBSCIBE_GCM_PUSH_NOTIFICATION", new JSONObject()
                .put("action_loc_key", "MIA").put("board_id", "B1").put("session_key", meetKey));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static MeetRingActivity ring(Intent intent) {
        assertEquals(MeetRingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MeetRingActivity.class, intent).setup().get();
    }

    @Test
    public void anInviteRingsUntilTheTimeoutAndTheHostIsNeverRung() throws Exception {
        signInWithPushService();
        assertNull(invite("M0", true));

        MeetRingActivity activity = ring(invite("M1", false));
        assertEquals("Weekly sync", ((TextView) activity.findViewById(R.id.tv_meet_title)).getText().toString());
        MeetTestSupport.idle(29000);
        assertFalse(activity.isFinishing());
        MeetTestSupport.idle(1500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInviteUpdatedOnTheServerKeepsRingingAndOneTheServerDeletesStops() throws Exception {
        signInWithPushService();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putList(me, "boards", new JSONArray().put(new JSONObject().put("id", "UBM1")));
        MeetRingActivity activity = ring(invite("M1", false));
        ChatTestSupport.pushAll("RETRIEVE_TIMELINE_V1", "", new JSONObject().put("boards", new JSONArray()
                .put(new JSONObject().put("id", "UBM1").put("operation", "UPDATE"))));
        assertFalse(activity.isFinishing());
        ChatTestSupport.pushAll("RETRIEVE_TIMELINE_V1", "", new JSONObject().put("boards", new JSONArray()
                .put(new JSONObject().put("id", "UBM1").put("operation", "DELETE"))));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeclinedCallTellsTheServerAndClosesTheRing() throws Exception {
        signInWithPushService();
        // the invitation is to Bob's call: the call tag is on its meet's board
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UBM2", "board_id", "BM2");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UBM2", "inner_board_id", "BM2");
        ShadowMxBinderSdkCoreWrapper.putList("BM2", "tags", new JSONArray().put(new JSONObject().put("id", "T1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("BM2", "T1", "key", "API_MXCallFlag");
        ShadowMxBinderSdkCoreWrapper.putProperty("BM2", "T1", "value", "true");
        MeetRingActivity activity = ring(invite("M2", false));
        Tap.tap(activity.findViewById(R.id.btn_decline));
        assertTrue(activity.isFinishing());
        assertEquals("BM2", SdkTestSupport.lastRequest("DECLINE_BOARD").getJSONObject("data").getString("id"));
    }
}
