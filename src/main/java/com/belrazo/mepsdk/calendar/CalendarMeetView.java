/*
 * Declares what a calendar meet screen's view exposes: a meet's details with invitees, binder and
 * members, a contact list, and whether inviting and the screen are enabled.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

public interface CalendarMeetView extends Presenter<ScheduleMeetView, Long> {

    void showMeetInfo(MeetInfo meetInfo, List<ContactInfo> invitees, UserBinder ub, List<BoardMember> members);
    void showContacts(List<ContactInfo> contactInfos);
    boolean isInviteEnabled();
    boolean isEnabled();

}
