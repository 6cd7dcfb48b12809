/*
 * Callbacks the presenter uses to report a sent reset code or an error back to the send-reset-link
 * screen.
 */
package com.belrazo.mepwl.password;

import com.belrazo.binder.base.BaseView;

interface ForgotPasswordView extends BaseView {

    void onResetLinkSent(final String account, boolean isPhone);

    void showRetryDialog(final int errorCode, String subMessage);

    void onRequestError(final int errorCode, String errorMsg);
}
