package com.belrazo.mepwl.biometric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class BiometricPromptHelperTest {

    @Test
    public void fingerprintLoginNeedsHardwareAnEnrolledFingerAndALockScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(new BiometricPromptHelper(activity).isBiometricAvailable());

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(activity.getSystemService(FingerprintManager.class))).setDefaultFingerprints(1);
        assertFalse(new BiometricPromptHelper(activity).isBiometricAvailable());

        shadowOf(activity.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        BiometricPromptHelper helper = new BiometricPromptHelper(activity);
        assertTrue(helper.isBiometricAvailable());

        // the switch is kept for each user; it is off until the user enables it
        BiometricManager manager = new BiometricManager(activity);
        manager.saveUserId("U1");
        assertFalse(helper.isEnabledForCurrentUser());
        manager.setBiometricSwitch(true, "U1");
        assertTrue(helper.isEnabledForCurrentUser());
        manager.saveUserId("U2");
        assertFalse(helper.isEnabledForCurrentUser());
    }
}
