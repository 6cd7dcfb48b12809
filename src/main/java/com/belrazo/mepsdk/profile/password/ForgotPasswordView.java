/*
 * Callbacks through which ForgotPasswordPresenterImpl reports a sent code or a failed request.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.base.BaseView;

public interface ForgotPasswordView extends BaseView {
    void showRequestError(int errorCode);

    void onCodeSent(String account, boolean isPhone);
}
