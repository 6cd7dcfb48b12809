package com.belrazo.mepwl.biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginTest;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.shadows.ShadowBiometricPrompt;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.KeyStore;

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
    public void aFingerprintLoginNeverEnabledIsRefused() throws Exception {
        // the device has a finger and a lock screen, but no login here ever enabled them
        fingerprintReady();
        OnBoardingActivity page = LoginTest.loginPage().get();
        Tap.tap(page.findViewById(R.id.login_fingerprint));
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals(page.getString(R.string.You_need_to_sign_in_be_able_to_use_your_fingerprint_to_log_in),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // no prompt asks for the finger, and nobody signs in
        assertFalse(ShadowBiometricPrompt.acceptFinger());
        TestSession.settle(2);
        assertFalse(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("LOGIN"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** Signs in on the login page with a ready fingerprint: the question that shows then, before home. */
    private static AlertDialog loginAsksToEnable(OnBoardingActivity page) throws Exception {
        LoginTest.type(page, R.id.login_site_name, "127.0.0.1:18443");
        LoginTest.type(page, R.id.login_email, "ann@example.com");
        LoginTest.type(page, R.id.login_password, "secret");
        Tap.tap(page.findViewById(R.id.login_button));
        for (int i = 0; i < 80 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            TestSession.settle(1);
        }
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.Enable), ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(shadowOf(page).getNextStartedActivity());
        return ask;
    }

    private static void assertOpensHome(OnBoardingActivity page) throws InterruptedException {
        Intent home = null;
        for (int i = 0; i < 80 && home == null; i++) {
            TestSession.settle(1);
            home = shadowOf(page).getNextStartedActivity();
        }
        assertNotNull("home did not open", home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void aLoginWithAReadyFingerprintAsksToEnableItAndSkipGoesHome() throws Exception {
        fingerprintReady();
        OnBoardingActivity page = LoginTest.loginPage().get();
        Tap.tap(loginAsksToEnable(page).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertOpensHome(page);
    }

    @Test
    public void enabledWithTheFingerTheNextLoginIsByFingerprint() throws Exception {
        fingerprintReady();
        OnBoardingActivity page = LoginTest.loginPage().get();
        Tap.tap(loginAsksToEnable(page).getButton(DialogInterface.BUTTON_POSITIVE));
        // the system prompt asks for the finger; home waits for it
        TestSession.settle(1);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(ShadowBiometricPrompt.acceptFinger());
        assertOpensHome(page);
        // the password is kept only as the keystore key's cipher text
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        assertTrue(keys.isKeyEntry("se_key_name"));
        SharedPreferences kept = page.getSharedPreferences("key_biometric_file_name", Context.MODE_PRIVATE);
        assertTrue(kept.getBoolean("key_biometric_switch_enableann@example.com", false));
        assertNotEquals("secret", kept.getString("key_biometric_password", "secret"));

        TestSession.signOut();
        OnBoardingActivity again = LoginTest.loginPage().get();
        Tap.tap(again.findViewById(R.id.login_fingerprint));
        assertTrue(ShadowBiometricPrompt.acceptFinger());
        assertOpensHome(again);
        assertTrue(MEPClient.isLinked());
        JSONObject login = new JSONObject(ShadowMxBinderSdkCoreWrapper.getRequests().get(
                ShadowMxBinderSdkCoreWrapper.getRequestTypes().lastIndexOf("LOGIN"))).getJSONObject("data");
        assertEquals("ann@example.com", login.getString("email"));
        assertEquals("secret", login.getString("password"));
    }
}
