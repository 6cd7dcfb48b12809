/*
 * Operations ForgotPasswordFragment needs: the current user, the current group's phone settings,
 * and requesting a verification code.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.base.Presenter;

public interface ForgotPasswordPresenter extends Presenter<ForgotPasswordView, Void> {

    boolean hasPhoneNumber();
    void requestVerificationCode(final String email, final String phoneNum);
    boolean isPhoneDefault();
    OrgMember getUser();
}
