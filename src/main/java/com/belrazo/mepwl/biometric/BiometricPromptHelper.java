/*
 * Drives biometric login from the UI on top of BiometricManager, first offering to turn it on
 * after a password sign-in and later using it to get the stored password back. Enabling runs
 * enableBiometricLogin, then a confirmation dialog, then checkPassword, then an authentication of
 * type 1 that passes the entered password and saves the value returned. Logging in runs
 * loginWithFingerprint, then authenticateLanding, which authenticates with type 2 and the stored
 * password. authenticateLanding updates ConnectionStateManager and hands the result to
 * Callback.onAuthenticated. All lasting state lives in BiometricManager's preference file, keyed
 * by the saved user id.
 */
package com.belrazo.mepwl.biometric;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.mepsdk.util.ConnectionStateManager;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

public class BiometricPromptHelper {
    private Activity activity;
    private BiometricManager biometricManager;

    public BiometricPromptHelper(Activity activity) {
        this.activity = activity;
        biometricManager = new BiometricManager(activity);
    }

    /**
     * If the password is empty or biometrics are not ready, it returns at once without calling the
     * listener. Otherwise onFinished fires once the prompt succeeds, is cancelled or reports an
     * error.
     */
    private void authenticateForPassword(final String userId, String password,
                                         final Callback listener) {
        if (TextUtils.isEmpty(password)) {
            return;
        }
        if (biometricManager.isBiometricReady()) {
            // authentication step: set the password for this user
            Log.i("BiometricPromptHelper", "setPassword: authenticate");
            biometricManager.startAuthentication(1,
                    password, new BiometricManager.AuthCallback() {
                        @Override
                        public void onSucceeded(String storedPwd) {
                            Log.i("BiometricPromptHelper", "onSucceeded: ");
                            // Saves the value the authenticator returns, which need not equal the
                            // password passed in, so later logins read back exactly what it
                            // produced.
                            biometricManager.savePassword(storedPwd);
                            // Flips this user's switch. checkPassword only gets here while the
                            // switch is off, so on that path it turns it on.
                            biometricManager.setBiometricSwitch(!biometricManager.isBiometricSwitchEnabled(userId),
                                    userId);
                            if (listener != null) {
                                listener.onFinished();
                            }
                        }

                        @Override
                        public void onCancel() {
                            Log.i("BiometricPromptHelper", "onCancel: listener={}", listener);
                            if (listener != null) {
                                listener.onFinished();
                            }
                        }

                        // An error ends the prompt, so the listener is called as on cancel; a
                        // failed attempt leaves the prompt open and does not call it.
                        @Override
                        public void onError(int reason, String desc) {
                            Log.w("BiometricPromptHelper", "onError: code={}, " +
                                    "reason={}", reason, desc);
                            if (listener != null) {
                                listener.onFinished();
                            }
                        }

                        @Override
                        public void onFailed() {
                            Log.w("BiometricPromptHelper", "onFailed: ");
                        }
                    });
        }
    }

    /**
     * The dialog cannot be dismissed by backing out, so the user must choose Enable or Skip. Skip
     * only reports onFinished, which leaves the switch off but keeps the user id and type that
     * enableBiometricLogin already saved.
     */
    private void showEnableDialog(final String userId, final String password,
                                  final Callback callback) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.Log_in_with_fingerprint);
        builder.setMessage(R.string.Would_you_like_to_use_your_fingerprint);
        builder.setPositiveButton(R.string.Enable, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkPassword(userId, password, callback);
            }
        });
        builder.setNegativeButton(R.string.Skip, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * True only when biometric login is available and the switch is on for the user id saved by
     * the last enableBiometricLogin.
     */
    public boolean isEnabledForCurrentUser() {
        if (!isBiometricAvailable()) {
            return false;
        }
        return biometricManager.isBiometricSwitchEnabled(biometricManager.getUserId());
    }

    public boolean isBiometricAvailable() {
        // The feature flag is checked first, so with the flag off no hardware or preference check
        // runs.
        if (!FlagManager.getInstance().isEnabled(R.bool.enable_biometric_login)) {
            return false;
        }
        if (biometricManager == null || !biometricManager.isBiometricReady()) {
            return false;
        }
        return true;
    }

    /**
     * Clears the switch for the previously saved user, then shows the dialog only if this user's
     * switch is off. Example: if A was saved and A signs in again, A's switch has just been
     * cleared, so the dialog appears. If a different user B whose switch is on signs in,
     * onFinished is called with no dialog and A stays off. The user id and type are saved before
     * the dialog is shown.
     */
    public void enableBiometricLogin(String userId, String password, int biometricType, Callback callback) {
        if(FlagManager.getInstance().isEnabled(R.bool.enable_biometric_login)
                && biometricManager.isBiometricReady()) {
            biometricManager.setBiometricSwitch(false, biometricManager.getUserId());
            if (!biometricManager.isBiometricSwitchEnabled(userId)) {
                biometricManager.saveUserId(userId);
                biometricManager.saveBiometricType(biometricType);

                showEnableDialog(userId, password, callback);
            } else {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        } else {
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    public void cancelAuthentication() {
        if (biometricManager != null) {
            biometricManager.cancelAuthentication();
        }
    }

    /**
     * Clears only the switch for the saved user id; the stored password, user id and type remain.
     */
    public void disableBiometric() {
        if (biometricManager != null) {
            biometricManager.setBiometricSwitch(false, biometricManager.getUserId());
        }
    }

    /**
     * A prompt starts only when the switch is off, hardware is available and a fingerprint is
     * enrolled. If any check fails, it falls through to onFinished, so the listener still hears
     * back when no prompt is shown.
     */
    private void checkPassword(String userId, String password,
                               Callback listener) {
        if (!biometricManager.isBiometricSwitchEnabled(userId)) {
            Log.i("BiometricPromptHelper", "checkPassword: biometric setting enabled");
            if (biometricManager.isHardwareAvailable()) {
                Log.i("BiometricPromptHelper", "checkPassword: hardware enabled");
                if (biometricManager.isFingerprintEnrolled()) {
                    Log.i("BiometricPromptHelper", "checkPassword: fingerprint enrolled");
                    authenticateForPassword(userId, password, listener);
                    return;
                }
            }
        }

        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * If biometric login is unavailable or the switch is off, the not-enabled dialog is shown and
     * the listener is not called. If no fingerprint is enrolled at this point, the switch is
     * turned off and again no callback is made.
     */
    public void loginWithFingerprint(Context context, final Callback listener) {
        if (biometricManager != null && isEnabledForCurrentUser()) {

            String userId = biometricManager.getUserId();
            final int biometricType = biometricManager.getBiometricType();

            if (biometricManager.isBiometricSwitchEnabled(userId)
                    && biometricManager.isHardwareAvailable()) {
                if (biometricManager.isFingerprintEnrolled()) {
                    // authenticate user to get the password token
                    authenticateLanding(userId, biometricType, listener);
                } else {
                    // disable the biometric setting
                    biometricManager.setBiometricSwitch(false, userId);
                }
            }
        } else {
            showNotEnabledDialog(context);
        }
    }

    /**
     * Only success reaches the callback, passing the user id, the returned password and the saved
     * type. Cancel, error and failure never call back.
     */
    private void authenticateLanding(final String userId, final int biometricType,
                                     final Callback callback) {
        Log.i("BiometricPromptHelper", "checkFingerprintLanding: authenticate");
        biometricManager.startAuthentication(2,
                biometricManager.getStoredPassword(), new BiometricManager.AuthCallback() {
                    @Override
                    public void onSucceeded(String storedPwd) {
                        Log.i("BiometricPromptHelper", "onSucceeded: ");
                        // State 2 is set before the callback runs.
                        ConnectionStateManager.getInstance().setState(2);
                        if (callback != null) {
                            callback.onAuthenticated(userId, storedPwd, biometricType);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.i("BiometricPromptHelper", "onCancel: ");
                        // Cancelling sets state 5, while errors and failures leave the state
                        // unchanged.
                        ConnectionStateManager.getInstance().setState(5);
                    }

                    @Override
                    public void onError(int reason, String desc) {
                        Log.w("BiometricPromptHelper", "onError: code={}, " + "reason={}", reason, desc);
                    }

                    @Override
                    public void onFailed() {
                        Log.w("BiometricPromptHelper", "onFailed: ");
                    }
                });
        // Runs after startAuthentication returns, so state 1 follows the start of the prompt. A
        // callback that fired synchronously inside startAuthentication would have its state
        // replaced by 1.
        ConnectionStateManager.getInstance().setState(1);
    }

    /**
     * Uses the Context it is given rather than the stored activity. The only button has no
     * listener and just closes the dialog.
     */
    public void showNotEnabledDialog(Context context) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(R.string.Fingerprint_log_in_not_enbaled);
        builder.setMessage(R.string.You_need_to_sign_in_be_able_to_use_your_fingerprint_to_log_in);
        builder.setPositiveButton(R.string.Dismiss, null);
        builder.show();
    }

    /**
     * onAuthenticated ends a fingerprint login, while onFinished ends the enable flow whatever its
     * outcome.
     */
    public interface Callback {
        void onAuthenticated(String account, String password, int biometricType);

        void onFinished();
    }

}
