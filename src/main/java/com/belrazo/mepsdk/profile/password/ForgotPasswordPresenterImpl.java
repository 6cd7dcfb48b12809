/*
 * Backs ForgotPasswordFragment: reads the signed-in user and the current group's phone sign-up
 * settings, and requests a verification code for an email address or a phone number. attachView
 * stores the view and obtains the BinderService and AccountService, so getUser and
 * requestVerificationCode need it to have run first. A request shows progress, then hides it and
 * reports to the view either the account the code went to or the error code.
 */
package com.belrazo.mepsdk.profile.password;

import android.text.TextUtils;

import com.belrazo.binder.service.AccountService;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class ForgotPasswordPresenterImpl extends BasePresenter<ForgotPasswordView, Void> implements ForgotPasswordPresenter {
    private BinderService userSession;
    private AccountService loginInteractor;

    @Override
    public void bindModel(Void param) {
    }

    @Override
    public void attachView(ForgotPasswordView view) {
        super.attachView(view);
        // The services are obtained again on every attach.
        userSession = MyProfileInteractorImpl.getInstance();
        loginInteractor = InteractorFactory.getInstance().makeLoginInteractor();
    }

    @Override
    public boolean hasPhoneNumber() {
        return SessionManager.getInstance().getBinderStore().getCurrentGroup().isPhoneNumberSignUpEnabled();
    }

    @Override
    public OrgMember getUser() {
        return userSession.getSettings();
    }


    @Override
    protected void showProgress() {
        super.showProgress();
    }

    @Override
    public boolean isPhoneDefault() {
        return SessionManager.getInstance().getBinderStore().getCurrentGroup().isPrimarySignUpPhoneNumber();
    }

    @Override
    public void requestVerificationCode(final String email, final String phoneNum) {

        Log.d("ForgotPasswordPresenter", "fetchVerificationCode() email={}, phoneNum={}", email, phoneNum);
        if (view != null) {
            view.showProgress();
        }

        // Phone mode applies only when the email is empty and a phone number is given. Example:
        // (null, phone) selects phone mode, while (email, phone) selects email mode.
        final boolean isPhone = TextUtils.isEmpty(email) && !TextUtils.isEmpty(phoneNum);
        final Callback<Void> callback = new Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                Log.d("ForgotPasswordPresenter", "fetchVerificationCode() onCompleted");
                // The view may be detached by the time the request finishes, so each callback
                // checks it first.
                if (view != null) {
                    view.hideProgress();
                    // Passes on whichever value the request used, together with the mode.
                    view.onCodeSent(isPhone ? phoneNum : email, isPhone);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                Log.e("ForgotPasswordPresenter", "fetchVerificationCode() onError, errorCode={}, message={}", errorCode, msg);

                if (view != null) {
                    view.hideProgress();
                    view.showRequestError(errorCode);
                }
            }
        };
        // The same callback serves both branches: email mode calls setAccountStatus and phone mode
        // calls setAccountPriority.
        if (!isPhone) {
            loginInteractor.setAccountStatus(email, null, 2, callback);
        } else {
            loginInteractor.setAccountPriority(phoneNum, null, 2, callback);
        }
    }
}
