/*
 * View contract that the invite-link presenter drives: message text, private-meeting state, error
 * display and enabling of each option.
 */
package com.belrazo.mepsdk.invitation.link;

import com.belrazo.binder.base.BaseView;

public interface InviteLinkView extends BaseView {
    void setInviteMessage(String text);

    void setPrivateMeeting(boolean isPrivate);

    void showError();

    void setOptionEnabled(int option, boolean enabled);
}
