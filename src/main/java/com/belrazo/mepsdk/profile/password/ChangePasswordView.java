/*
 * Callbacks the change-password presenter and ForgotPasswordFragment use to drive
 * ChangePasswordActivity's screens and report results.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.base.BaseView;

/**
 * The view interface for change password
 */
interface ChangePasswordView extends BaseView {

    void showVerificationFragment(String phoneNum, boolean isPhone, boolean reSend);

    void onVerificationResult(boolean success, String password);

    void onSuccess();

    void showAlert(int errorCode, String message);
}
