/*
 * Shows the platform biometric prompt and, once the user is recognised, uses the unlocked cipher
 * from FingerprintKeyHelper to encrypt or decrypt one string. authenticate stores the mode, the
 * input and the caller's callback in fields, builds the prompt with a Cancel button, and starts it
 * with a CryptoObject built from the IV last saved in the "key_biometric_file_name" preferences.
 * AuthenticationCallbackImpl later reads those same fields. An encrypt run saves the Base64
 * ciphertext and its IV under "se_key_name" and "siv_key_name", so decrypting relies on an earlier
 * encrypt run having stored them.
 */
package com.belrazo.mepwl.biometric;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.mepwl.R;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

@RequiresApi(Build.VERSION_CODES.P)
public class BiometricPromptAuthenticator implements Authenticator {

    private Activity activity;
    private BiometricPrompt prompt;
    private CancellationSignal cancellationSignal;
    /**
     * Caller's listener for the current run. It is replaced on each authenticate call and read by
     * the prompt callbacks, the Cancel button and the cancel listener.
     */
    private BiometricManager.AuthCallback callback;
    /**
     * Input of the current run: URL-safe Base64 ciphertext in decrypt mode, plain text in encrypt
     * mode. It is read only when authentication succeeds, so a later authenticate call overwrites
     * what an earlier pending run will use.
     */
    private String data;
    /**
     * Defaults to encrypt. On success, any mode other than Cipher.DECRYPT_MODE takes the encrypt
     * branch.
     */
    private int mode = Cipher.ENCRYPT_MODE;
    private FingerprintManager fingerprintManager;

    @TargetApi(Build.VERSION_CODES.M)
    public BiometricPromptAuthenticator(Activity context) {
        activity = context;
        fingerprintManager = getFingerprintManager(activity);
    }

    /**
     * Reads the IV saved by the last successful encryption from the same preference file that
     * savePreference writes to. Before any save, it returns the empty default.
     */
    private String getStoredIv() {
        PreferenceStore preferenceStore = new PreferenceStore(activity, "key_biometric_file_name");
        return preferenceStore.getString("siv_key_name", "");
    }

    @Override
    public void authenticate(int mode, String data, CancellationSignal signal, BiometricManager.AuthCallback callback) {
        this.data = data;
        this.mode = mode;

        // A new signal is made for every call, so cancel() acts on the prompt started most
        // recently.
        cancellationSignal = new CancellationSignal();

        String message = null;
        if (mode == Cipher.ENCRYPT_MODE) {
            message = BrandingManager.getInstance().replaceWordingPlaceholders(activity.getString(R.string.remind_fingerprint_login));
        } else {
            message = BrandingManager.getInstance().replaceWordingPlaceholders(activity.getString(R.string.remind_fingerprint_login));
        }

        // Set before the prompt is built because the Cancel button and the cancel listener read
        // this field, not the parameter.
        this.callback = callback;
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.fingerprint))
                .setDescription(message)
                .setNegativeButton(activity.getResources().getString(R.string.Cancel), activity.getMainExecutor(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (cancellationSignal != null) {
                                    cancellationSignal.cancel();
                                }

                                if (BiometricPromptAuthenticator.this.callback != null)
                                    BiometricPromptAuthenticator.this.callback.onCancel();
                            }
                        });
        prompt = builder.build();

        // Cancelling the signal, from cancel() or from the Cancel button, reports onCancel to the
        // current callback.
        this.cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                BiometricPromptAuthenticator.this.callback.onCancel();
            }
        });

        // Any exception here is reported as onError with code 200 and an empty message. That
        // covers decoding the stored IV, building the CryptoObject and starting the prompt.
        try {
            FingerprintKeyHelper fingerprintKeyHelper = new FingerprintKeyHelper();
            // The IV travels as URL-safe Base64, the same flag used when it is saved after a
            // successful encryption.
            byte[] iv = Base64.decode(getStoredIv(), Base64.URL_SAFE);
            BiometricPrompt.CryptoObject crypto = fingerprintKeyHelper.createBiometricPromptCrypto(iv, mode);
            prompt.authenticate(crypto, this.cancellationSignal, activity.getMainExecutor(), new AuthenticationCallbackImpl());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(200, "");
        }
    }

    /**
     * Returns false when no FingerprintManager was found; otherwise returns the platform's answer
     * about enrolled fingerprints.
     */
    public boolean isEnrolled() {
        if(fingerprintManager!=null){
            return fingerprintManager.hasEnrolledFingerprints();
        }
        return false;
    }

    /**
     * Answers from the declared fingerprint system feature rather than from FingerprintManager.
     */
    public boolean isHardwareSupported(){
        PackageManager packageManager = activity.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    @Override
    public void cancel() {
        // Does nothing once the signal is cancelled, so repeated calls fire the signal's cancel
        // listener only once.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
    }

    private class AuthenticationCallbackImpl extends BiometricPrompt.AuthenticationCallback {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            // Codes 5 and 7 are passed on as a cancel; every other code becomes onError with the
            // platform's message.
            if (errorCode == 5 || errorCode == 7) {
                callback.onCancel();
            } else {
                callback.onError(errorCode, errString.toString());
            }
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            callback.onFailed();
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);
            // Help messages are reported as onFailed, exactly like a rejected attempt.
            callback.onFailed();

        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // With no callback the result is dropped. A missing CryptoObject leaves no cipher to
            // run and counts as a failure.
            if (callback == null) return;
            if (result.getCryptoObject() == null) {
                callback.onFailed();
                return;
            }
            Cipher cipher = result.getCryptoObject().getCipher();
            // Empty data fails without touching the cipher. Otherwise the URL-safe Base64
            // ciphertext is decrypted and the bytes become a String in the platform default
            // charset.
            if (mode == Cipher.DECRYPT_MODE) {
                if (TextUtils.isEmpty(data)) {
                    callback.onFailed();
                    return;
                }
                try {
                    byte[] decode = cipher.doFinal(Base64.decode(data, Base64.URL_SAFE));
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
                    // The text is encoded with the platform default charset. The IV is read only
                    // after doFinal so the one the cipher actually used is stored for later
                    // decryption. A 16-byte result, for example, encodes to 24 Base64 characters.
                    byte[] decode = cipher.doFinal((data).getBytes());
                    byte[] iv = cipher.getIV();
                    String sSignature = Base64.encodeToString(decode, Base64.URL_SAFE);
                    String strIv = Base64.encodeToString(iv, Base64.URL_SAFE);
                    // && skips the IV write when the ciphertext write fails. Success, carrying the
                    // Base64 ciphertext, is reported only when both writes return true.
                    if (savePreference("se_key_name", sSignature) && savePreference("siv_key_name",
                            strIv)) {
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
        // Looked up once and cached. It stays null where the system offers no fingerprint service,
        // which isEnrolled treats as false.
        if (fingerprintManager == null) {
            fingerprintManager = context.getSystemService(FingerprintManager.class);
        }
        return fingerprintManager;
    }

    /**
     * Uses the same preference file as getStoredIv and returns whatever putString reports.
     */
    public boolean savePreference(String key, String value) {
        PreferenceStore preferenceStore = new PreferenceStore(activity, "key_biometric_file_name");
        return preferenceStore.putString(key, value);
    }
}
