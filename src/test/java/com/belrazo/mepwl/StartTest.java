package com.belrazo.mepwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.splash.SplashActivity;
import com.belrazo.mepwl.umeng.UmengPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    @Test
    public void applicationSetsUpAndSplashSendsALoggedOutUserToOnboarding() throws Exception {
        WLApplication app = (WLApplication) RuntimeEnvironment.getApplication();

        // push: the device registers through the push manager; both notification channels exist
        assertTrue(MEPClientInternal.getSdkContext() instanceof UmengPushManager);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        String channel = app.getString(R.string.notification_channel_id);
        assertNotNull(nm.getNotificationChannel(channel));
        assertNotNull(nm.getNotificationChannel(channel + "(HIGH)"));

        // the 30-second expiry check is scheduled and keeps itself going
        assertTrue(app.sessionHandler.hasMessages(100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(app.sessionHandler.hasMessages(100));

        assertFalse(MEPClient.isLinked());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            settle(1);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashSendsALinkedUserHome() throws Exception {
        MEPClient.linkWithAccessToken("token", new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        for (int i = 0; i < 80 && !MEPClient.isLinked(); i++) {
            settle(1);
        }
        assertTrue(MEPClient.isLinked());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            settle(1);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
