/*
 * Events a login screen reports: account choice, credentials, biometric toggle, cancellation, and
 * a result carrying an origin and SMS flag.
 */
package com.belrazo.mepwl.login;

import com.belrazo.binder.base.BaseView;

public interface LoginListener extends BaseView {
    void onAccountSelected(String country, String phoneNum);

    void onCredentialsEntered(String email, String password);

    void onBiometricSwitched(boolean enable);

    void onLoginCancelled();

    void onResultReceived(int origin, boolean useSMS);
}
