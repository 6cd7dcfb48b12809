/*
 * Presenter contract for loading and saving the invitation message.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.base.Presenter;

interface InvitationMessagePresenter extends Presenter<InvitationMessageView, Void> {
    void saveMessage(final String message);
}
