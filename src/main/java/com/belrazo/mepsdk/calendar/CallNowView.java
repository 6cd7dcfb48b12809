/*
 * Callbacks the presenter and its start callbacks use to drive the call screen: invitees,
 * presence, progress, opening a call, a ready meeting and closing.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface CallNowView extends BaseView {
    void onMeetReady();

    void showInvitees(List<ContactInfo> contactInfoList);

    void openCallWithUser(User2 peer);

    void showStarting();

    void showConnecting();

    void onPresenceLoaded(List<ContactInfo> contactInfos);

    void onClose();
}
