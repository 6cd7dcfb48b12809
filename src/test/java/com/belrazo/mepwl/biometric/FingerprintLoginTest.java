package com.belrazo.mepwl.biometric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {

    /** Whether the login page, as the landing's login button opens it, offers the fingerprint. */
    private static boolean loginPageOffersFingerprint() {
        OnBoardingActivity page = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingActivity.createLoginIntent(RuntimeEnvironment.getApplication(), null, null, null, null, true)).setup().get();
        return page.findViewById(R.id.login_fingerprint).isShown();
    }

    @Test
    public void loginPageOffersTheFingerprintWithHardwareAnEnrolledFingerAndALockScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(loginPageOffersFingerprint());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setDefaultFingerprints(1);
        assertFalse(loginPageOffersFingerprint());

        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        assertTrue(loginPageOffersFingerprint());
    }
}
