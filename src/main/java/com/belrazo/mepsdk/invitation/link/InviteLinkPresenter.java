/*
 * Presenter contract for an invite-link screen with a Boolean model, exposing send and skip
 * actions, title texts and option flags.
 */
package com.belrazo.mepsdk.invitation.link;

import com.belrazo.binder.base.Presenter;

public interface InviteLinkPresenter extends Presenter<InviteLinkView, Boolean> {

    void onSendClicked();

    boolean isEmailEnabled();

    boolean isPrivateMeeting();

    String getTitle();

    String getSubtitle();

    void onSkipClicked();

    boolean isPhoneEnabled();
}
