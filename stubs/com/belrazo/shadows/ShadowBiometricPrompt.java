// A stand-in for the device's fingerprint sensor behind the system BiometricPrompt: a Robolectric
// shadow (in place of Robolectric's own, whose success carries no crypto object) that keeps the
// prompt a caller starts with its CryptoObject, and only when a test says the finger is accepted
// tells that caller's callback, on its executor, of the success with the CryptoObject it gave.
// Nothing is ever accepted by itself, and a prompt a test leaves open is closed before the next.
package com.belrazo.shadows;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(BiometricPrompt.class)
public class ShadowBiometricPrompt {

    private static CancellationSignal shown;
    private static Runnable accept;

    @Implementation
    protected void authenticate(final BiometricPrompt.CryptoObject crypto, CancellationSignal cancel,
                                final Executor executor, final BiometricPrompt.AuthenticationCallback callback) {
        shown = cancel;
        accept = () -> executor.execute(() -> callback.onAuthenticationSucceeded(
                new BiometricPrompt.AuthenticationResult(crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)));
    }

    /** The test Application calls it as each test starts. */
    public static void reset() {
        shown = null;
        accept = null;
    }

    /** The user lays an enrolled finger on the prompt that shows; false if none shows (or it was cancelled). */
    public static boolean acceptFinger() {
        boolean showing = shown != null && !shown.isCanceled();
        if (showing) {
            accept.run();
        }
        shown = null;
        return showing;
    }
}
