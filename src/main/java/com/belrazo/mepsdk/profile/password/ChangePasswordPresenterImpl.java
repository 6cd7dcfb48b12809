/*
 * Runs the password operations for ChangePasswordActivity. verifyPassword and changePassword pass
 * the passwords to the session's BinderService and report the outcome through the attached
 * ChangePasswordView. loadPasswordRules fetches config through a lazily created AccountService and
 * hands the caller's callback straight through. The view set by attachView is the only shared
 * state; cleanup, bindModel and detachView do nothing, so the view stays attached for the
 * presenter's lifetime.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.service.AccountService;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class ChangePasswordPresenterImpl implements ChangePasswordPresenter {
    private static final String TAG = "d";

    private ChangePasswordView view;
    private AccountService loginInteractor;

    @Override
    public void cleanup() {

    }

    @Override
    public void bindModel(Void input) {

    }

    @Override
    public void detachView() {

    }

    @Override
    public void changePassword(String oldPassword, String newPassword) {
        // Unlike verifyPassword, this uses the view without a null check, so attachView must run
        // first.
        view.showProgress();

        BinderService userSession = MyProfileInteractorImpl.getInstance();
        // When no session instance is available, no request is sent and no callback fires.
        if (userSession != null) {
            userSession.removeTag(oldPassword, newPassword, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    view.hideProgress();
                    view.onSuccess();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    Log.e(TAG, "changePassword: errorCode={}, message={}", errorCode, msg);
                    view.hideProgress();
                    view.showAlert(errorCode, msg);
                }
            });
        }
    }

    @Override
    public void verifyPassword(final String password) {
        BinderService userSession = MyProfileInteractorImpl.getInstance();
        if (userSession != null) {
            // Completion reports the password as accepted; any error reports it as rejected,
            // whatever the error code.
            userSession.deleteItem(password, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null)
                        view.onVerificationResult(true, password);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    Log.e(TAG, "verify password: errorCode={}, message={}", errorCode, msg);
                    if (view != null) {
                        view.onVerificationResult(false, password);
                    }
                }
            });
        }
    }

    @Override
    public void attachView(ChangePasswordView view) {
        this.view = view;
    }

    @Override
    public void loadPasswordRules(final Callback<JsonWrapper> callback) {
        if (loginInteractor == null) {
            // Created on first use and reused for later rule requests.
            loginInteractor = InteractorFactory.getInstance().makeLoginInteractor();
        }
        loginInteractor.fetchConfig(callback);
    }
}
