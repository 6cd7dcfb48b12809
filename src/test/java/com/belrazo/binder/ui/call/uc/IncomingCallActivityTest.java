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

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", "C1", "status", 110);
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", "C1", "type", 20);
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", "C1", "call_id", "C1");
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", "C1", "peer_first_name", "Bob");
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", "C1", "peer_last_name", "Stone");
        UserCallLog log = new UserCallLog();
        log.setObjectId("U1");
        log.setEntityId("C1");
        Call call = new Call(log);

        // the ringtone: Robolectric's media player plays only sources it was told about
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.meetcalling),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        CallManager.getInstance().onCallsReceived(Collections.singletonList(call));
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), ring.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<IncomingCallActivity> controller =
                Robolectric.buildActivity(IncomingCallActivity.class, ring).setup();
        IncomingCallActivity activity = controller.get();
        assertEquals("Bob Stone", ((TextView) activity.findViewById(R.id.tv_caller_name)).getText().toString());
        assertEquals(call, CallManager.getInstance().getLastRingCall());

        final List<String> notices = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notices.add(intent.getStringExtra("content_text"));
            }
        };
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver,
                new IntentFilter(com.belrazo.binder.ui.app.IntentActions.missCallAction));
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", "C1", "status", 220);
        UserCallLog updated = new UserCallLog();
        updated.setObjectId("U1");
        updated.setEntityId("C1");
        CallManager.getInstance().onCallsUpdated(Collections.singletonList(new Call(updated)));
        MeetTestSupport.idle(300);
        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList(activity.getString(R.string.Missed_call_from, "Bob Stone")), notices);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        controller.pause().stop().destroy();
    }
}
