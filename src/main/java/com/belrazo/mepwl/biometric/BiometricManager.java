/*
 * Picks a platform authenticator by SDK level and keeps biometric login settings in an app-private
 * preference file named key_biometric_file_name. On P and later it builds a
 * BiometricPromptAuthenticator, and on M through O a FingerprintAuthenticator. Below M it builds
 * none, so authenticator stays null. The enrollment and hardware checks cast authenticator using
 * the same SDK tests as the constructor, so each cast matches the type created there. Password,
 * user id and type are single entries, while the enable switch is stored per user by appending the
 * user id to its key.
 */
package com.belrazo.mepwl.biometric;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;

public class BiometricManager {
    private Activity activity;
    private PreferenceStore preferences;
    private Authenticator authenticator;

    public BiometricManager(Activity activity) {
        this.activity = activity;

        preferences = new PreferenceStore(activity, "key_biometric_file_name");
        if (isAndroidPOrLater()) {
            authenticator = new BiometricPromptAuthenticator(activity);
        } else if (isMarshmallowOrLater()) {
            authenticator = new FingerprintAuthenticator(activity);
        }
    }

    private static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static boolean isAndroidPOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public void startAuthentication(int authType, String password,
                                    AuthCallback callback) {
        // A new CancellationSignal is made on every call and is not kept here, so stopping a
        // prompt goes through cancelAuthentication instead.
        authenticator.authenticate(authType, password, new CancellationSignal(), callback);
    }

    public String getStoredPassword() {
        // Returns an empty string when no password has been saved.
        return preferences.getString("key_biometric_password", "");
    }

    public void savePassword(String password) {
        preferences.putString("key_biometric_password", password);
    }

    public String getUserId() {
        return preferences.getString("key_biometric_user_id", "");
    }

    public void saveUserId(String userId) {
        preferences.putString("key_biometric_user_id", userId);
    }

    public int getBiometricType() {
        // Falls back to 0 when no type has been saved.
        return readBiometricType(0);
    }

    public void saveBiometricType(int type) {
        preferences.putInt("key_biometric_type", type);
    }

    public int readBiometricType(int defValue) {
        return preferences.getInt("key_biometric_type", defValue);
    }

    public boolean isBiometricSwitchEnabled(String userId) {
        // The key is the prefix joined directly to the user id, so user "u1" reads
        // key_biometric_switch_enableu1; a user never written reads false.
        return preferences.getBoolean("key_biometric_switch_enable" + userId, false);
    }

    public void setBiometricSwitch(boolean enabled, String userId) {
        preferences.putBoolean("key_biometric_switch_enable" + userId, enabled);
    }

    public boolean isFingerprintEnrolled() {
        if (isAndroidPOrLater()) {
            return ((BiometricPromptAuthenticator) authenticator).isEnrolled();
        } else if (isMarshmallowOrLater()) {
            return ((FingerprintAuthenticator) authenticator).isEnrolled();
        }

        return false;
    }

    /**
     * All four checks must pass. The SDK test comes first, so below M it returns false before any
     * cast is reached.
     */
    public boolean isBiometricReady() {
        if (!isMarshmallowOrLater()
                || !isHardwareAvailable()
                || !isFingerprintEnrolled()
                || !isDeviceSecure()) {
            return false;
        }

        return true;
    }

    public boolean isHardwareAvailable() {
        if (isAndroidPOrLater()) {
            return ((BiometricPromptAuthenticator) authenticator).isHardwareSupported();
        } else if (isMarshmallowOrLater()) {
            return ((FingerprintAuthenticator) authenticator).isHardwareSupported();
        }

        return false;
    }

    public boolean isDeviceSecure() {
        // isKeyguardSecure is true when the lock screen is protected by a PIN, pattern or
        // password, or a SIM card is locked.
        KeyguardManager keyguardManager =
                (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguardManager.isKeyguardSecure()) {
            return false;
        }
        return true;
    }

    public void cancelAuthentication() {
        // Below M the constructor leaves authenticator null, and this check covers that case.
        if (authenticator != null) {
            authenticator.cancel();
        }
    }

    /**
     * onSucceeded receives the password value produced by the authenticator.
     */
    public static interface AuthCallback {
        public void onSucceeded(String storedPassword);

        public void onCancel();

        public void onError(int reason, String desc);

        public void onFailed();
    }
}
