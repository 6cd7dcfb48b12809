/*
 * Contract for a presenter bound to a MeetEditView2 and a UserBinder. It reports edit permissions,
 * change and validity state, and the meeting title, shows meeting info with participant and
 * external contacts, and handles menu choices and deletion.
 */
package com.belrazo.mepsdk.meet.edit;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

public interface MeetInfoView extends Presenter<MeetEditView2, UserBinder> {
    boolean isEditable();
    boolean isReadOnly();
    boolean isChanged();
    boolean isValid(MeetInfo info);
    String getMeetTitle();
    void showMeetInfo(MeetInfo info, List<ContactInfo> participantContacts, List<ContactInfo> externalContacts, List<BoardMember> pages);
    /**
     * Takes the same inputs as showMeetInfo plus an error code.
     */
    void showMeetInfoAt(MeetInfo info, List<ContactInfo> participantContacts, List<ContactInfo> externalContacts, List<BoardMember> pages, int errorCode);
    void onMenuSelected(int itemId);
    void deleteMeet();
    void showSelectedContacts(List<ContactInfo> contacts);
}
