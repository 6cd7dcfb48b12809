/*
 * Operations of a login screen: showing an account with optional extras, prompting for a password,
 * and reporting login info, sign-in state and whether biometric login is required.
 */
package com.belrazo.mepwl.login;

import com.belrazo.binder.base.Presenter;

public interface LoginView extends Presenter<LoginListener, String> {

    void showAccount(String country, String phoneNum,
                     String account, String welcomeMsg, boolean showErrorMsg);

    void showAccountWithOptions(String country, String phoneNum,
                                String account, String welcomeMsg, boolean showErrorMsg, boolean showOTOption);

    void showPasswordPrompt(String account, String country, String phoneNum, boolean showErrorMsg);

    LoginInfo getLoginInfo();

    boolean isSignedIn();

    boolean isBiometricRequired();
}
