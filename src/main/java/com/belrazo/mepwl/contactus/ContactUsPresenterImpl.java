/*
 * Presenter for the contact form. submit shows progress and sends the email, name and message
 * through the AccountService made by InteractorFactory. On either result it shows success or the
 * error dialog, then restores the form.
 */
package com.belrazo.mepwl.contactus;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.service.AccountService;
import com.belrazo.binder.service.Callback;
import com.belrazo.sdk.common.impl.InteractorFactory;

/**
 * The presenter for Contact Us
 *
 */
public class ContactUsPresenterImpl extends BasePresenter<ContactUsView, Void> implements ContactUsPresenter {

    private AccountService interactor;

    @Override
    public void submit(String email, String name, String message) {
        if (view != null) {
            view.showProgress();
        }
        // Each result checks view for null because the call completes later, possibly after the
        // fragment has detached.
        interactor.updateAccountEmail(email, name, message, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.showSuccess();
                    view.showForm();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.showError();
                    view.showForm();
                }
            }
        });
    }

    @Override
    public void attachView(ContactUsView view) {
        super.attachView(view);
        // The interactor is created only here, so attachView must run before submit.
        interactor = InteractorFactory.getInstance().makeLoginInteractor();
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void bindModel(Void aVoid) {

    }
}
