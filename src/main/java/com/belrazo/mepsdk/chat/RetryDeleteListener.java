/*
 * Retry action for a failed member deletion: any click runs deleteMember again with the presenter
 * and member held by the failed DeleteMemberCallback.
 */
package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;

class RetryDeleteListener implements DialogInterface.OnClickListener {
    final DeleteMemberCallback callback;

    RetryDeleteListener(DeleteMemberCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.presenter.deleteMember(callback.member);
    }
}
