package com.belrazo.mepwl.biometric;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.testing.Tap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {

    /** The fingerprint button of the login page, opened as the landing's login button opens it. */
    private static View fingerprintButton() {
        OnBoardingActivity page = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingActivity.createLoginIntent(RuntimeEnvironment.getApplication(), null, null, null, null, true)).setup().get();
        return page.findViewById(R.id.login_fingerprint);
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
}
