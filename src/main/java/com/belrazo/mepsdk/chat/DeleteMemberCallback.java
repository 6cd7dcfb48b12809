/*
 * Callback for a removal started by ConversationPresenterImpl.deleteMember. It hides the progress
 * the presenter showed, and on failure it shows an error dialog whose retry runs the same deletion
 * again through RetryDeleteListener.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.BoardMember;

class DeleteMemberCallback implements Callback<Void> {
    final ConversationPresenterImpl presenter;
    final BoardMember member;

    DeleteMemberCallback(ConversationPresenterImpl presenter, BoardMember member) {
        this.presenter = presenter;
        this.member = member;
    }

    @Override
    public void onCompleted(Void arg) {
        presenter.view.hideProgress();
    }

    @Override
    public void onError(int errorCode, String message) {
        presenter.view.hideProgress();
        presenter.view.showErrorDialog(errorCode, new RetryDeleteListener(this));
    }
}
