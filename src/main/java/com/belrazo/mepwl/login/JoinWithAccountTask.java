/*
 * Phone-number version of the email join: execute ignores the access token, loads the current
 * group through the session's binder store, and passes itself to a JoinWithAccountCallback, which
 * links by phone with these fields when the load succeeds.
 */
package com.belrazo.mepwl.login;

import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.domain.Interactor;
import com.belrazo.sdk.common.ApiCallback;

/**
 * Loads the current group, then links the account by phone number.
 */
class JoinWithAccountTask extends Interactor<String, Void> {

    final LoginPresenterImpl presenter;
    final String phoneNumber;
    final String password;
    final String countryCode;
    final boolean verified;
    final ApiCallback callback;

    JoinWithAccountTask(LoginPresenterImpl presenter, Void params, String phoneNumber, String password, String countryCode,
                        boolean verified, ApiCallback callback) {
        // params goes to Interactor unchanged; everything else is kept for the callback to read
        // later.
        super(params);
        this.presenter = presenter;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.countryCode = countryCode;
        this.verified = verified;
        this.callback = callback;
    }

    @Override
    public void execute(String accessToken) {
        SessionManager.getInstance().getBinderStore().loadGroup(new JoinWithAccountCallback(this));
    }
}
