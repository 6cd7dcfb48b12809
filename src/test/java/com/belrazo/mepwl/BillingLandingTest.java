package com.belrazo.mepwl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.BillingExpiredFragment;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.shadows.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingLandingTest {

    @After
    public void tearDown() {
        TestSession.signOut();
        StandInServer.reset();
    }

    /** A member of an org with this subscription is on the home screen when the server ends the session with this code. */
    private static OnBoardingActivity signedOutByServer(String status, int expected, int detailCode) throws Exception {
        StandInServer.setGroup(new JSONObject().put("id", "G1").put("name", "Org").put("status", status));
        TestSession.signIn();
        for (int i = 0; i < 40 && CoreManager.getInstance().getAccountManager().getAccount().getBillingStatus() != expected; i++) {
            TestSession.settle(1);
        }
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app)).setup();
        TestSession.settle(1);
        shadowOf(app).clearNextStartedActivities();
        ShadowMxBinderSdkCoreWrapper.signOutByServer(detailCode);
        TestSession.settle(1);
        // the app takes the user to its signed-out screen
        Intent logout = shadowOf(app).getNextStartedActivity();
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class, logout).setup().get();
        TestSession.settle(1);
        return activity;
    }

    @Test
    public void expiredOrCanceledPlanShowsTheBillingLanding() throws Exception {
        assertNotNull(signedOutByServer("GROUP_EXPIRED_SUBSCRIPTION", 300, 80000)
                .getSupportFragmentManager().findFragmentByTag(BillingExpiredFragment.TAG));
        assertNotNull(signedOutByServer("GROUP_CANCELED_SUBSCRIPTION", 200, 80010)
                .getSupportFragmentManager().findFragmentByTag(BillingExpiredFragment.TAG));
    }

    @Test
    public void paidPlanShowsNoBillingLanding() throws Exception {
        assertNull(signedOutByServer("GROUP_NORMAL_SUBSCRIPTION", 100, 80000)
                .getSupportFragmentManager().findFragmentByTag(BillingExpiredFragment.TAG));
    }
}
