/*
 * Contract for starting a biometric check that reports through an AuthCallback, and for stopping
 * one in progress.
 */
package com.belrazo.mepwl.biometric;

import android.os.CancellationSignal;

public interface Authenticator {
    public void authenticate(int authType, String password,
                             CancellationSignal cancellationSignal,
                             BiometricManager.AuthCallback callback);

    public void cancel();
}
