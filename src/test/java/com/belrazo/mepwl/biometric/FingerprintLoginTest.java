package com.belrazo.mepwl.biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginTest;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    /** The fingerprint button of the login page, reached from the landing's Log in. */
    private static View fingerprintButton() {
        return LoginTest.loginPage().get().findViewById(R.id.login_fingerprint);
    }

    private static void fingerprintReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    @Test
    public void loginPageOffersTheFingerprintWithHardwareAnEnrolledFingerAndALockScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(fingerprintButton().isShown());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setDefaultFingerprints(1);
        assertFalse(fingerprintButton().isShown());

        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        Tap.assertShows(fingerprintButton());
    }

    @Test
    public void aLoginWithAReadyFingerprintAsksToEnableIt() throws Exception {
        fingerprintReady();
        OnBoardingActivity page = LoginTest.loginPage().get();
        LoginTest.type(page, R.id.login_site_name, "127.0.0.1:18443");
        LoginTest.type(page, R.id.login_email, "ann@example.com");
        LoginTest.type(page, R.id.login_password, "secret");
        Tap.tap(page.findViewById(R.id.login_button));
        // signed in, the page asks whether to log in with the fingerprint from now on, before home
        for (int i = 0; i < 80 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            TestSession.settle(1);
        }
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.Enable), ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Tap.assertShows(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(shadowOf(page).getNextStartedActivity());
        // (Enable's system prompt needs the platform keystore, which Robolectric lacks); Skip goes home
        Tap.tap(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        TestSession.settle(1);
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }
}
