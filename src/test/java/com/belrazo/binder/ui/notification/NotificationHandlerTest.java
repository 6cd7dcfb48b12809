package com.belrazo.binder.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.SdkTestSupport;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A push that reaches the app through its push service is routed by its action_loc_key: a key the
 * handler does not own goes to the host app as a local broadcast with the push's extras, and an
 * invitation to a meet that has ended rings no call.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {
    private final SdkTestSupport sdk = new SdkTestSupport();
    private final List<Intent> hostAppBroadcasts = new ArrayList<>();
    /** The host app, which takes the pushes the handler leaves to it. */
    private final BroadcastReceiver hostApp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hostAppBroadcasts.add(intent);
        }
    };

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(hostApp);
        SdkTestSupport.unlink();
    }

    /** Signs in, which starts the push service, and starts that service as the system does. */
    private Application signInWithPushService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatClient.initialize(app);
        ChatClient.linkWithAccessToken("tok", "https://" + SdkTestSupport.DOMAIN, sdk.<ChatClientDelegate>record());
        sdk.waitFor(1);
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Robolectric.buildService(MXRemoteNotificationService.class, started.get(started.size() - 1)).create().startCommand(0, 1);
        return app;
    }

    private static void push(String key, String session) throws Exception {
        ChatTestSupport.push("SUBSCIBE_GCM_PUSH_NOTIFICATION", new JSONObject()
                .put("action_loc_key", key).put("board_id", "B1").put("session_key", session));
    }

    @Test
    public void keysTheHandlerDoesNotOwnGoToTheHostApp() throws Exception {
        Application app = signInWithPushService();
        LocalBroadcastManager.getInstance(app).registerReceiver(hostApp, new IntentFilter(IntentActions.openNotificationAction));
        // GIA is matched, but it is always left to the app.
        push("GIA", "S1");
        push("NEW_KIND", "S1");

        assertEquals(2, hostAppBroadcasts.size());
        assertEquals("GIA", hostAppBroadcasts.get(0).getStringExtra("action_loc_key"));
        assertEquals("B1", hostAppBroadcasts.get(0).getStringExtra("board_id"));
        assertEquals("NEW_KIND", hostAppBroadcasts.get(1).getStringExtra("action_loc_key"));
    }

    @Test
    public void aTodoPushWhoseBoardListsNoTodoOpensNothing() throws Exception {
        Application app = signInWithPushService();
        LocalBroadcastManager.getInstance(app).registerReceiver(hostApp, new IntentFilter(IntentActions.openNotificationAction));
        String request = new JSONObject().put("object", new JSONObject().put("board", new JSONObject().put("id", "B1"))).toString();
        ChatTestSupport.push("SUBSCIBE_GCM_PUSH_NOTIFICATION", new JSONObject()
                .put("action_loc_key", "TRMA").put("board_id", "B1").put("request", request));

        // the push is the handler's own: it is not passed on, and no binder is opened
        assertEquals(0, hostAppBroadcasts.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anInvitationToAMeetThatHasEndedRingsNoCall() throws Exception {
        Application app = signInWithPushService();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UBS2", "is_meet", true);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UBS2", "is_meet_ended", true);
        push("MIA", "S2");

        // the meet was looked up and found ended: nothing rings and no failure shows
        assertEquals("S2", SdkTestSupport.lastRequest("USER_QUERY_USERBOARD_BY_MEET_KEY").getJSONObject("data").getString("meet_key"));
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
