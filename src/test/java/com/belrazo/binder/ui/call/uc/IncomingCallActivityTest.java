package com.belrazo.binder.ui.call.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkPush;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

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
}
