package com.belrazo.mepsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MEPClientTest {
    private final List<String> events = new ArrayList<>();

    private <T> ApiCallback<T> record(final String name) {
        return new ApiCallback<T>() {
            @Override
            public void onCompleted(T result) {
                events.add(name + ":ok" + (result == null ? "" : ":" + result));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                events.add(name + ":error:" + errorCode);
            }
        };
    }

    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 80 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    @After
    public void signOut() {
        TestSession.signOut();
    }

    @Test
    public void linkWithAccessTokenThenUnlink() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        MEPClient.setupDomain("127.0.0.1:18443", null);
        MEPClient.linkWithAccessToken("  ", record("blank"));
        assertEquals("blank:error:" + MEPError.MEPInvalidAccountError.getErrorCode(), events.get(0));

        MEPClient.linkWithAccessToken("token-1", record("link"));
        waitFor(2);
        assertEquals("link:ok", events.get(1));
        assertTrue(MEPClient.isLinked());
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("LOGIN"));

        MEPClient.unlink(record("unlink"));
        waitFor(3);
        assertEquals("unlink:ok", events.get(2));
        assertFalse(MEPClient.isLinked());
        assertEquals(0, MEPClient.getUnreadMessageCount());
    }

    @Test
    public void showMEPWindowOpensTheHomeScreen() throws Exception {
        // an org without service requests or ACD gets the timeline's home, one with them the dashboard
        Application app = RuntimeEnvironment.getApplication();
        TestSession.signInToOrg(new JSONObject());
        MEPClient.showMEPWindow(app);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        TestSession.signOut();
        TestSession.signInToOrg(new JSONObject().put("enable_service_request", true));
        MEPClient.showMEPWindow(app);
        assertEquals(DashboardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignOutFromTheServerTakesTheAppToItsSignedOutScreen() throws Exception {
        // the app handed its signed-out listener to the client delegate when it started
        TestSession.startHome();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        // the server ends the session
        ShadowMxBinderSdkCoreWrapper.signOutByServer(0);
        TestSession.settle(1);
        assertEquals(OnBoardingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void joinByQrTokenConnectsWithTheTokensOwner() throws Exception {
        TestSession.signIn();
        // U2 hands out the QR token T4
        ShadowMxBinderSdkCoreWrapper.putProperty("U2", "", "qr_token", "T4");
        MEPClient.joinByQrToken("T4", 0, record("qr"));
        MEPClient.joinByQrToken("T5", 0, record("unknown"));
        waitFor(2);
        assertEquals("qr:ok", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("unknown:error"));
    }

    @Test
    public void openChatOfAnUnknownChatFails() throws Exception {
        TestSession.signIn();
        MEPClient.openChat("B-missing", 0, record("open"));
        waitFor(1);
        assertEquals("open:error:" + MEPError.MEPObjectNotFoundError.getErrorCode(), events.get(0));
    }

    @Test
    public void parseRemoteNotification() throws Exception {
        MEPClient.parseRemoteNotification(null, record("none"));
        assertEquals("none:error:" + MEPError.MEPObjectNotFoundError.getErrorCode(), events.get(0));

        TestSession.signIn();
        final List<Map<String, String>> maps = new ArrayList<>();
        ApiCallback<Map<String, String>> keep = new ApiCallback<Map<String, String>>() {
            @Override
            public void onCompleted(Map<String, String> result) {
                maps.add(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                events.add("parse:error:" + errorCode);
            }
        };
        Intent chat = new Intent().putExtra("request",
                "{\"object\":{\"board\":{\"id\":\"B1\",\"feeds\":[{\"sequence\":\"42\"}]}}}");
        MEPClient.parseRemoteNotification(chat, keep);
        Intent meet = new Intent().putExtra("action_loc_key", "MIA")
                .putExtra("request", "{\"object\":{\"session\":{\"session_key\":\"M7\"}}}");
        MEPClient.parseRemoteNotification(meet, keep);
        Intent plain = new Intent().putExtra("board_id", "B2").putExtra("feed_sequence", "5");
        MEPClient.parseRemoteNotification(plain, keep);

        assertEquals(events.toString(), 3, maps.size());
        assertEquals("B1", maps.get(0).get("chat_id"));
        assertEquals("42", maps.get(0).get("feed_sequence"));
        assertEquals("M7", maps.get(1).get("meet_id"));
        assertEquals("true", maps.get(1).get("meet_started"));
        assertEquals("B2", maps.get(2).get("chat_id"));
        assertEquals("5", maps.get(2).get("feed_sequence"));
    }
}
