package com.belrazo.binder.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;

import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The SDK core's database password, kept in the key chain that the app hands the core, across a sign-out. */
@RunWith(RobolectricTestRunner.class)
public class DbPassKeyChainTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void theDatabasePasswordStoredAtSignInIsReadBackAtTheNextSignIn() throws Exception {
        // the first sign-in stores a new password for the user's database in the app's key chain
        MainActivity home = TestSession.startHome();
        String stored = ShadowMxBinderSdkCoreWrapper.getDbPass();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Tap.tap(TestSession.openSettingsTab(home).findViewById(R.id.profile_logout));
        Tap.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        TestSession.settle(4);
        assertFalse(MEPClient.isLinked());
        // the log out lands on the landing
        assertEquals(OnBoardingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // signed in again, the core opens the database with the password read back from it
        TestSession.signIn();
        assertTrue(MEPClient.isLinked());
        assertEquals(stored, ShadowMxBinderSdkCoreWrapper.getDbPass());
    }
}
