package com.belrazo.binder.ui.call.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetFragment;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkPush;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallActivityTest {

    @After
    public void tearDown() {
        // Bob's last call rings on: the SDK drops it with its call listener, so the next test's call may ring
        com.belrazo.sdk2.chat.impl.ChatClientImpl.getInstance().setCallEventListener(null);
        MeetTestSupport.signOut();
    }

    @Test
    public void anIncomingCallRingsAndADeclinedOneEndsTheScreenWithAMissedCallNotice() throws Exception {
        MeetTestSupport.signIn();
        // Bob calls me: the server adds the call to my call logs
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "C1", "status", 110);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "C1", "type", 20);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "C1", "call_id", "C1");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "C1", "peer_first_name", "Bob");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "C1", "peer_last_name", "Stone");
        SdkPush.push("RETRIEVE_LIST", "call_logs", new JSONObject().put("call_logs",
                new JSONArray().put(new JSONObject().put("id", "C1").put("operation", "ADD"))));
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), ring.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<IncomingCallActivity> controller =
                Robolectric.buildActivity(IncomingCallActivity.class, ring).setup();
        IncomingCallActivity activity = controller.get();
        assertEquals("Bob Stone", ((TextView) activity.findViewById(R.id.tv_caller_name)).getText().toString());
        assertEquals("Bob Stone", CallManager.getInstance().getLastRingCall().getPeerName());

        final List<String> notices = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notices.add(intent.getStringExtra("content_text"));
            }
        };
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver,
                new IntentFilter(com.belrazo.binder.ui.app.IntentActions.missCallAction));
        // Bob gives up before I answer: the server updates the call log
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "C1", "status", 220);
        SdkPush.push("RETRIEVE_LIST", "call_logs", new JSONObject().put("call_logs",
                new JSONArray().put(new JSONObject().put("id", "C1").put("operation", "UPDATE"))));
        MeetTestSupport.idle(300);
        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList(activity.getString(R.string.Missed_call_from, "Bob Stone")), notices);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        controller.pause().stop().destroy();
    }

    /**
     * Bob's calls C1 and C2 are in my call logs, C1 with its meet's key (or, if none, before Bob's meet is set up:
     * answering starts it, the core's first); C1 rings and I answer it: the call's screen.
     */
    private static LiveMeetActivity answerBobsCall(String meetKey) throws Exception {
        MeetTestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        String me = SdkHolder.getSdk().getUserId();
        for (String call : new String[]{"C1", "C2"}) {
            ShadowMxBinderSdkCoreWrapper.putProperty(me, call, "status", 110);
            ShadowMxBinderSdkCoreWrapper.putProperty(me, call, "type", 20);
            ShadowMxBinderSdkCoreWrapper.putProperty(me, call, "call_id", call);
            ShadowMxBinderSdkCoreWrapper.putProperty(me, call, "peer_first_name", "Bob");
        }
        String key = meetKey == null ? "100000000" : meetKey;
        if (meetKey != null) {
            ShadowMxBinderSdkCoreWrapper.putProperty(me, "C1", "session_key", meetKey);
        }
        // the call's meet carries the call tag on its inner board
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB" + key, "inner_board_id", "MB" + key);
        ShadowMxBinderSdkCoreWrapper.putList("MB" + key, "tags", new JSONArray().put(new JSONObject().put("id", "T1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("MB" + key, "T1", "key", "API_MXCallFlag");
        ShadowMxBinderSdkCoreWrapper.putProperty("MB" + key, "T1", "value", "true");
        ShadowMxBinderSdkCoreWrapper.putProperty("MB" + key, "", "is_myself", true);
        SdkPush.push("RETRIEVE_LIST", "call_logs", new JSONObject().put("call_logs",
                new JSONArray().put(new JSONObject().put("id", "C1").put("operation", "ADD"))));
        IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Tap.tap(incoming.findViewById(R.id.dialpad_floating_action_button2));
        MeetTestSupport.idle(1500);
        LiveMeetActivity call = Robolectric.buildActivity(LiveMeetActivity.class,
                shadowOf(incoming).getNextStartedActivity()).setup().get();
        MeetTestSupport.idle(500);
        return call;
    }

    /** Leaves the call on its screen: it shows "Call ended". */
    private static void leaveSeesCallEnded(LiveMeetActivity call) throws Exception {
        Tap.tap(call.findViewById(R.id.meet_btn_leave));
        MeetTestSupport.idle(500);
        Tap.assertShows(call.findViewById(R.id.meet_call_status));
        assertEquals(call.getString(R.string.UC_Call_ended),
                ((TextView) call.findViewById(R.id.meet_call_status)).getText().toString());
    }

    /** I answer Bob's call and leave it: the server ends the call, the call screen closes and Bob's next call rings. */
    @Test
    public void aLeftCallEndsAndTheNextCallRings() throws Exception {
        LiveMeetActivity call = answerBobsCall("200000000");
        // the ended call's screen shows "Call ended" for two seconds, then closes
        leaveSeesCallEnded(call);
        MeetTestSupport.idle(2000);
        assertTrue(call.isFinishing());
        SdkPush.push("RETRIEVE_LIST", "call_logs", new JSONObject().put("call_logs",
                new JSONArray().put(new JSONObject().put("id", "C2").put("operation", "ADD"))));
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), ring.getComponent().getClassName());
    }

    /** A call answered before Bob's meet is set up: the meet answering starts is the call's, and leaving it ends the call. */
    @Test
    public void aCallAnsweredBeforeItHasAMeetEndsWhenLeft() throws Exception {
        leaveSeesCallEnded(answerBobsCall(null));
    }

    /** A Voice Meet I float and bring back by calling Bob comes back as the meet, not as an earlier call. */
    private static void aLaterMeetComesBackAsTheMeet() throws Exception {
        Intent back = MeetTestSupport.floatAndCallBob(MeetTestSupport.startMeetSignedIn());
        assertNotNull(Robolectric.buildActivity(LiveMeetActivity.class, back).setup().get()
                .getSupportFragmentManager().findFragmentByTag(MeetFragment.class.getSimpleName()));
    }

    /** After I answer Bob's call and leave it, a Voice Meet I float and bring back by calling Bob comes back as the meet, not as that call. */
    @Test
    public void aMeetAfterALeftCallComesBackAsTheMeet() throws Exception {
        leaveSeesCallEnded(answerBobsCall("200000000"));
        MeetTestSupport.idle(2000);
        aLaterMeetComesBackAsTheMeet();
    }

    /** Bob ends the call I answered: the server ends its meet and its call log, the call screen closes, and a later Voice Meet comes back as the meet. */
    @Test
    public void aMeetAfterACallEndedByTheServerComesBackAsTheMeet() throws Exception {
        LiveMeetActivity call = answerBobsCall("200000000");
        ShadowMxBinderSdkCoreWrapper.pushChange("SUBSCRIBE_BOARD_EVENTS", "MB200000000", new JSONObject().put("events",
                new JSONArray().put(new JSONObject().put("name", "SESSION_ENDED"))), true);
        ShadowMxBinderSdkCoreWrapper.putProperty(SdkHolder.getSdk().getUserId(), "C1", "status", 230);
        SdkPush.push("RETRIEVE_LIST", "call_logs", new JSONObject().put("call_logs",
                new JSONArray().put(new JSONObject().put("id", "C1").put("operation", "UPDATE"))));
        MeetTestSupport.idle(500);
        assertEquals(call.getString(R.string.UC_Call_ended), ((TextView) call.findViewById(R.id.meet_call_status)).getText().toString());
        assertFalse(call.isFinishing());
        MeetTestSupport.idle(2000);
        assertTrue(call.isFinishing());
        aLaterMeetComesBackAsTheMeet();
    }
}
