/*
 * Navigation callbacks that the forgot-password fragments call on their host activity.
 * ForgotPasswordActivity implements them to move between steps.
 */
package com.belrazo.mepwl.password;

import com.belrazo.binder.model.entity.Stage;

public interface ForgotPasswordListener {

    void showPasswordStep(String account, boolean isPhoneNum, boolean resendCode);

    void showUnverifiedAccount(Stage entity, boolean isPhone, String verificationCode);

    void showAccountGuide(String account, boolean isPhone, String verificationCode);

    void openContactUs();

}
