package com.belrazo.binder.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.meet.ring.RingCallManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A push is routed by its action_loc_key: a meet session push becomes the session event the meet
 * screens listen to, and a key the handler does not own is handed to the app's own handler as a
 * local broadcast with the push's extras.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {
    private final List<Intent> appBroadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            appBroadcasts.add(intent);
        }
    };
    private final EventSink sink = new EventSink();
    private Application app;

    public static class EventSink {
        final List<PayloadHolder> events = new ArrayList<>();

        @Subscribe
        public void onEvent(PayloadHolder event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BinderSdkController.getInstance().setApplication2(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                new IntentFilter(IntentActions.openNotificationAction));
        DefaultHolders.getDefaultHolder().register(sink);
    }

    private boolean linked;
    private final ApiCallback<Void> callback = new ApiCallback<Void>() {
        @Override
        public void onCompleted(Void result) {
            linked = true;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
        }
    };

    @After
    public void tearDown() {
        MEPClient.localUnlink(callback);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMxBinderSdkCoreWrapper.reset();
        DefaultHolders.getDefaultHolder().unregister(sink);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    private static Intent push(String key) {
        Intent intent = new Intent();
        intent.putExtra("action_loc_key", key);
        intent.putExtra("board_id", "B1");
        intent.putExtra("session_key", "S1");
        return intent;
    }

    @Test
    public void meetSessionPushBecomesTheSessionEvent() {
        assertTrue(NotificationHandler.process2(app, push("PMA")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, sink.events.size());
        PayloadHolder event = sink.events.get(0);
        assertEquals(199, event.getId());
        assertEquals("S1", event.getPayload());
        assertEquals("B1", event.getExtras().getString("board_id"));
        assertTrue(appBroadcasts.isEmpty());
    }

    @Test
    public void unknownKeysGoToTheAppAndBadIntentsNowhere() {
        // GIA is matched, but it is always left to the app.
        assertFalse(NotificationHandler.process2(app, push("GIA")));
        assertFalse(NotificationHandler.process2(app, push("NEW_KIND")));
        assertFalse(NotificationHandler.process2(app, null));
        assertFalse(NotificationHandler.process2(app, new Intent()));
        // A calling-UI intent without extras starts no call.
        NotificationHandler.processCallingUI(app, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, appBroadcasts.size());
        assertEquals("GIA", appBroadcasts.get(0).getStringExtra("action_loc_key"));
        assertEquals("B1", appBroadcasts.get(0).getStringExtra("board_id"));
        assertEquals("NEW_KIND", appBroadcasts.get(1).getStringExtra("action_loc_key"));
        assertTrue(sink.events.isEmpty());
    }

    @Test
    public void meetInvitationRingsUnlessTheMeetHasEnded() throws InterruptedException {
        ShadowMxBinderSdkCoreWrapper.reset();
        // Invitations reach a signed-in user.
        MEPClient.linkWithAccessToken("token", callback);
        for (int i = 0; i < 80 && !linked; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        // The server answers the meet key with the user's board of that meet.
        String userId = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(userId, "UBS1", "is_meet", true);
        NotificationHandler.processCallingUI(app, push("MIA"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequests().toString().contains("\"meet_key\":\"S1\""));
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetRingActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals(RingCallManager.RingType.NORMAL, ring.getSerializableExtra("ring_type"));

        ShadowMxBinderSdkCoreWrapper.putProperty(userId, "UBS2", "is_meet", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(userId, "UBS2", "is_meet_ended", true);
        Intent ended = push("MIA");
        ended.putExtra("session_key", "S2");
        NotificationHandler.processCallingUI(app, ended);
        // Only an invitation starts a call.
        NotificationHandler.processCallingUI(app, push("BJA"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
