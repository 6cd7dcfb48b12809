/*
 * Runs fingerprint authentication through FingerprintManager, with BiometricPromptDialog as the
 * on-screen prompt, then uses the unlocked cipher to encrypt or decrypt one string. authenticate
 * records mode, data and callback and shows the dialog. It then ties the caller's
 * CancellationSignal, or a new one, to the dialog so that closing either ends the other. Finally
 * it starts the scan with a CryptoObject built from the stored IV. AuthenticationCallbackImpl
 * updates the dialog text on each attempt. On success it runs the cipher, saving ciphertext and IV
 * under the same preference file and keys used by BiometricPromptAuthenticator.
 */
package com.belrazo.mepwl.biometric;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Base64;

import com.belrazo.util.Log;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticator implements Authenticator {


    private Activity activity;
    private CancellationSignal cancellationSignal;
    private BiometricManager.AuthCallback callback;
    /**
     * One callback object serves every authenticate call. It reads the mode, data, callback and
     * dialog fields as they stand when the system calls back.
     */
    private FingerprintManager.AuthenticationCallback authCallback = new AuthenticationCallbackImpl();
    /**
     * Dialog of the latest run. Dismissing it cancels the signal through its listener, and that
     * stops the scan.
     */
    private BiometricPromptDialog dialog;
    private String data;
    private int mode = Cipher.ENCRYPT_MODE;
    private FingerprintManager fingerprintManager;

    @TargetApi(Build.VERSION_CODES.M)
    public FingerprintAuthenticator(Activity context) {
        activity = context;
        fingerprintManager = getFingerprintManager(activity);
    }

    private String getStoredIv() {
        PreferenceStore preferenceStore = new PreferenceStore(activity, "key_biometric_file_name");
        return preferenceStore.getString("siv_key_name", "");
    }

    @Override
    public void authenticate(int mode, String data, CancellationSignal signal, BiometricManager.AuthCallback callback) {
        this.data = data;
        this.mode = mode;
        this.callback = callback;
        // Encrypt runs show the login wording and ignore back presses and outside taps. Other
        // modes show the unlock state and can be dismissed that way, which cancels the scan
        // through onDismissed.
        if (mode == Cipher.ENCRYPT_MODE) {
            this.dialog = BiometricPromptDialog.newInstance(BiometricPromptDialog.STATE_LOGIN);
            this.dialog.setCancelable(false);
        } else {
            this.dialog = BiometricPromptDialog.newInstance(BiometricPromptDialog.STATE_UNLOCK);
            this.dialog.setCancelable(true);
        }

        // onDismissed cancels the signal unless it already is, and the signal's listener then
        // dismisses the dialog. The isCanceled check keeps the two listeners from triggering each
        // other again.
        this.dialog.setListener(new BiometricPromptDialog.DialogListener() {
            @Override
            public void onDismissed() {
                if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
                    cancellationSignal.cancel();
                }
            }

            @Override
            public void onCancel() {
                if (FingerprintAuthenticator.this.callback != null)
                    FingerprintAuthenticator.this.callback.onCancel();
            }
        });
        // show commits a fragment transaction, so the dialog's view and stateText may not exist
        // yet when this method returns.
        this.dialog.show(activity.getFragmentManager(), "BiometricPromptApi23");
        // A signal passed in by the caller is used, so the caller can also stop the scan; a new
        // signal is made only when the argument is null.
        this.cancellationSignal = signal;
        if (this.cancellationSignal == null) {
            this.cancellationSignal = new CancellationSignal();
        }
        // setOnCancelListener replaces any listener already on the caller's signal. If that signal
        // is already cancelled, the listener runs at once and the dialog closes straight away.
        this.cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Any failure here closes the dialog and reports onError with code 200 and an empty
        // message. That includes decoding the IV, building the CryptoObject, starting the scan,
        // and a null FingerprintManager.
        try {
            FingerprintKeyHelper fingerprintKeyHelper = new FingerprintKeyHelper();
            byte[] iv = Base64.decode(getStoredIv(), Base64.URL_SAFE);
            FingerprintManager.CryptoObject crypto =  fingerprintKeyHelper.createFingerprintCrypto(mode, iv);
            // No flags and a null handler; results arrive at authCallback.
            getFingerprintManager(activity)
                    .authenticate(crypto, this.cancellationSignal, 0, authCallback, null);
        } catch (Exception e) {
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            callback.onError(200, "");
            e.printStackTrace();
        }
    }

    public boolean isEnrolled() {
        if (fingerprintManager != null) {
            return fingerprintManager.hasEnrolledFingerprints();
        }
        return false;
    }

    /**
     * Asks FingerprintManager whether a sensor is detected; with no manager the answer is false.
     */
    public boolean isHardwareSupported() {
        if (fingerprintManager != null) {
            return fingerprintManager.isHardwareDetected();
        }
        return false;
    }

    @Override
    public void cancel() {
        // Cancels only through the dialog: dismissing it triggers onDismissed, which cancels the
        // signal. If the dialog is not visible, nothing is cancelled here.
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    private class AuthenticationCallbackImpl extends FingerprintManager.AuthenticationCallback {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            Log.d("BiometricPromptApi23", "onAuthenticationError() called with: " + "errorCode = [" + errorCode + "], errString = [" + errString + "]");
            // The dialog closes before the outcome is reported. Codes 5 and 7 are passed on as a
            // cancel; every other code goes to onError with its message.
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            if (errorCode == 5 || errorCode == 7) {
                callback.onCancel();
            } else {
                callback.onError(errorCode, errString.toString());
            }
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            Log.d("BiometricPromptApi23", "onAuthenticationFailed() called");
            // A rejected finger leaves the dialog open with the not-recognised text so the user
            // can try again. Each rejection reports onFailed.
            if (dialog != null)
                dialog.setState(BiometricPromptDialog.STATE_VERIFY_FAILED);
            callback.onFailed();
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
            // Help code 1021 is ignored. Every other help message shows the not-recognised text
            // and is reported like a rejected finger.
            if (helpMsgId != 1021) {
                if (dialog != null)
                    dialog.setState(BiometricPromptDialog.STATE_VERIFY_FAILED);
                callback.onFailed();
            }

        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // The verified text is shown before the cipher runs. The dialog is dismissed only on
            // the success paths below, just before onSucceeded.
            if (dialog != null)
                dialog.setState(BiometricPromptDialog.STATE_VERIFIED);
            if (callback == null) return;
            if (result.getCryptoObject() == null) {
                callback.onFailed();
                return;
            }
            Cipher cipher = result.getCryptoObject().getCipher();
            if (mode == Cipher.DECRYPT_MODE) {
                // Empty data fails without touching the cipher. Otherwise the URL-safe Base64
                // ciphertext is decrypted and the bytes become a String in the platform default
                // charset.
                if (TextUtils.isEmpty(data)) {
                    callback.onFailed();
                    return;
                }
                try {
                    byte[] decode = cipher.doFinal(Base64.decode(data, Base64.URL_SAFE));
                    if (dialog != null) {
                        dialog.dismissAllowingStateLoss();
                    }
                    callback.onSucceeded(new String(decode));
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                    callback.onFailed();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                    callback.onFailed();
                }

            } else {
                try {
                    // The ciphertext and the IV the cipher produced are each stored as URL-safe
                    // Base64; a 16-byte value, for example, becomes 24 characters. Both writes
                    // must return true for success, and the IV write is skipped if the first write
                    // fails.
                    byte[] decode = cipher.doFinal((data).getBytes());
                    byte[] iv = cipher.getIV();
                    String sSignature = Base64.encodeToString(decode, Base64.URL_SAFE);
                    String strIv = Base64.encodeToString(iv, Base64.URL_SAFE);
                    if (savePreference("se_key_name", sSignature)
                            && savePreference("siv_key_name", strIv)) {
                        if (dialog != null) {
                            dialog.dismissAllowingStateLoss();
                        }
                        callback.onSucceeded(sSignature);
                    } else {
                        callback.onFailed();
                    }
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                    callback.onFailed();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                    callback.onFailed();
                }
            }

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private FingerprintManager getFingerprintManager(Context context) {
        // Cached after the first lookup. It is null where the system provides no fingerprint
        // service, which isEnrolled and isHardwareSupported treat as false.
        if (fingerprintManager == null) {
            fingerprintManager = context.getSystemService(FingerprintManager.class);
        }
        return fingerprintManager;
    }

    public boolean savePreference(String key, String value) {
        PreferenceStore preferenceStore = new PreferenceStore(activity, "key_biometric_file_name");
        return preferenceStore.putString(key, value);
    }
}
