/*
 * Interactor that puts a group load in front of an email link: execute ignores its access token,
 * asks the session's binder store to load the group, and hands itself to a JoinCallback, which
 * reads these fields when the load answers.
 */
package com.belrazo.mepwl.login;

import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.domain.Interactor;
import com.belrazo.sdk.common.ApiCallback;

/**
 * Loads the current group, then links the account by email.
 */
class JoinTask extends Interactor<String, Void> {

    final LoginPresenterImpl presenter;
    final String email;
    final String password;
    final String countryCode;
    final boolean verified;
    final ApiCallback callback;

    /**
     * params goes to Interactor unchanged; the rest is kept for JoinCallback to read later.
     */
    JoinTask(LoginPresenterImpl presenter, Void params, String email, String password, String countryCode,
             boolean verified, ApiCallback callback) {
        super(params);
        this.presenter = presenter;
        this.email = email;
        this.password = password;
        this.countryCode = countryCode;
        this.verified = verified;
        this.callback = callback;
    }

    @Override
    public void execute(String accessToken) {
        SessionManager.getInstance().getBinderStore().loadGroup(new JoinCallback(this));
    }
}
