package com.belrazo.binder.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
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

import java.util.List;

/**
 * Signing in to a server starts the push service, in its own process, for that server; a push it
 * receives reaches the app's notification handler, and a meet invitation rings.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {
    private final SdkTestSupport sdk = new SdkTestSupport();

    @After
    public void tearDown() {
        SdkTestSupport.unlink();
    }

    @Test
    public void theServersPushServiceHandsAMeetInvitationToTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageName() + ":remote", app.getPackageManager()
                .getServiceInfo(new ComponentName(app, MXRemoteNotificationService.class), 0).processName);

        // Signed in to one server, then to another: the push service starts for the new one.
        ChatClient.initialize(app);
        ChatClient.linkWithAccessToken("tok", "https://" + SdkTestSupport.DOMAIN, sdk.<ChatClientDelegate>record());
        sdk.waitFor(1);
        sdk.results.clear();
        sdk.link();
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent start = started.get(started.size() - 1);
        assertEquals(SdkTestSupport.DOMAIN, start.getStringExtra("belrazo.push.base_domain"));

        Robolectric.buildService(MXRemoteNotificationService.class, start).create().startCommand(0, 1);
        ShadowMxBinderSdkCoreWrapper.putProperty(SdkHolder.getSdk().getUserId(), "UBS1", "is_meet", true);
        ChatTestSupport.push("SUBSCIBE_GCM_PUSH_NOTIFICATION", new JSONObject()
                .put("action_loc_key", "MIA").put("board_id", "B1").put("session_key", "S1"));

        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetRingActivity.class.getName(), ring.getComponent().getClassName());
    }
}
