package com.belrazo.mepwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.mepwl.contactus.ContactUsTest;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.splash.SplashActivity;
import com.belrazo.mepwl.umeng.UmengPushManager;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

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
    public void aSessionIdleForItsIntervalEndsWithTheExpiredDialogAndTheLanding() throws Exception {
        TestSession.startHome();
        // the user's org ends a session after a second without activity: the next 30-second check ends it
        ShadowMxBinderSdkCoreWrapper.putProperty(SdkHolder.getSdk().getUserId(), "", "session_expired_interval", 1L);
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        settle(4);
        assertFalse(MEPClient.isLinked());
        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ContactUsTest.texts(expired.getWindow().getDecorView())
                .contains(RuntimeEnvironment.getApplication().getString(R.string.session_expired)));
        Tap.tap(expired.getButton(DialogInterface.BUTTON_POSITIVE));
        settle(2);
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), landing.getComponent().getClassName());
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
