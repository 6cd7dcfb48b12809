/*
 * Callbacks through which MeetEditPresenter2 reports to the edit screen: the deletion outcome,
 * loaded members and presence, a refreshed or newly created meet, and the request to close.
 */
package com.belrazo.mepsdk.meet.edit;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface MeetEditView2 extends BaseView {
    public void onDeleteFinished(boolean deleteMeetApiCalled);
    public void onMembersLoaded(List<BoardMember> result);
    public void refreshMeet(UserBinder b,boolean vmrSessionOpened);
    public void onPresenceLoaded(List<ContactInfo> contacts);
    public void onNewMeetCreated(UserBinder meet);
    public void onClose();
}
