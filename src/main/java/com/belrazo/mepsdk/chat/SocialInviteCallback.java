package com.belrazo.mepsdk.chat;

import android.view.View;

import com.belrazo.binder.service.Callback;

/**
 * Reports an invitation sent over the chat's social channel. On error the view is told the state
 * did not change and is offered a retry. Both are skipped if the view has been detached.
 */
class SocialInviteCallback implements Callback<Void> {
    final ConversationPresenterImpl presenter;
    final View view;

    SocialInviteCallback(ConversationPresenterImpl presenter, View view) {
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    public void onCompleted(Void result) {
        if (presenter.view != null) {
            presenter.view.onInvitationSent();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        if (presenter.view != null) {
            presenter.view.onBinderStateChanged(presenter.binder, false);
            presenter.view.showErrorDialog(errorCode, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    presenter.inviteMember(view);
                }
            });
        }
    }
}
