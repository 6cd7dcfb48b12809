/*
 * Defines the contract for a presenter of an InviteView bound to a meet: it removes members and
 * replaces them from contacts.
 */
package com.belrazo.mepsdk.meet.edit;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface MeetParticipantsPresenter extends Presenter<InviteView, UserBinder> {
    void removeMembers(List<BoardMember> members);

    void setMembers(List<ContactInfo> contacts);
}
