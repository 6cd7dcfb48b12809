package com.belrazo.mepwl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.core.CoreManager;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.internal.landing.BillingExpiredFragment;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.shadows.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BillingLandingTest {

    @After
    public void tearDown() {
        StandInServer.reset();
    }

    private static void orgWithStatus(String status, int expected) throws Exception {
        StandInServer.setGroup(new JSONObject().put("id", "G1").put("name", "Org").put("status", status));
        SessionManager.getInstance().getBinderStore().loadGroup(null);
        for (int i = 0; i < 80 && CoreManager.getInstance().getAccountManager().getAccount().getBillingStatus() != expected; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    private static OnBoardingActivity resumeAfterError(int errorCode) {
        WLApplication app = (WLApplication) RuntimeEnvironment.getApplication();
        app.onError3(errorCode);
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingActivity.createLogoutIntent(app, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void expiredOrCanceledPlanShowsTheBillingLanding() throws Exception {
        orgWithStatus("GROUP_EXPIRED_SUBSCRIPTION", 300);
        assertNotNull(resumeAfterError(80000).getSupportFragmentManager().findFragmentByTag(BillingExpiredFragment.TAG));

        orgWithStatus("GROUP_CANCELED_SUBSCRIPTION", 200);
        assertNotNull(resumeAfterError(80010).getSupportFragmentManager().findFragmentByTag(BillingExpiredFragment.TAG));
    }

    @Test
    public void paidPlanShowsNoBillingLanding() throws Exception {
        orgWithStatus("GROUP_NORMAL_SUBSCRIPTION", 100);
        assertNull(resumeAfterError(80000).getSupportFragmentManager().findFragmentByTag(BillingExpiredFragment.TAG));
    }
}
