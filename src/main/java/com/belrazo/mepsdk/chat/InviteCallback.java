/*
 * Handles the result of the relation confirmation started by inviteMember. Success and failure
 * reach the attached view as onBinderStateChanged with true or false, and failure also opens an
 * error dialog whose retry repeats the invite from the same View.
 */
package com.belrazo.mepsdk.chat;

import android.view.View;

import com.belrazo.binder.service.Callback;

class InviteCallback implements Callback<String> {
    final ConversationPresenterImpl presenter;
    final View view;

    InviteCallback(ConversationPresenterImpl presenter, View view) {
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    public void onCompleted(String value) {
        if (presenter.view != null) {
            presenter.view.onBinderStateChanged(presenter.binder, true);
        }
    }

    @Override
    public void onError(int i, String message) {
        if (presenter.view != null) {
            presenter.view.onBinderStateChanged(presenter.binder, false);
            presenter.view.showErrorDialog(i, new RetryInviteListener(this));
        }
    }
}
