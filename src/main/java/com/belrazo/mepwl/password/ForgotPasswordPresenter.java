/*
 * Presenter contract for the send-reset-link screen: it reports whether phone numbers are offered
 * and whether phone is the default, and it sends the reset request.
 */
package com.belrazo.mepwl.password;

import com.belrazo.binder.base.Presenter;

interface ForgotPasswordPresenter extends Presenter<ForgotPasswordView, Void> {

    boolean supportsPhoneNumber();

    boolean isPhoneDefault();

    void sendResetLink(String siteName, String email, String phoneNum);
}
