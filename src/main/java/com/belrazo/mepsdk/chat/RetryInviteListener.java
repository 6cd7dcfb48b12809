/*
 * Retry action for a failed invite: any click runs inviteMember again on the presenter with the
 * View held by the failed InviteCallback.
 */
package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;

class RetryInviteListener implements DialogInterface.OnClickListener {
    final InviteCallback callback;

    RetryInviteListener(InviteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.presenter.inviteMember(callback.view);
    }
}
