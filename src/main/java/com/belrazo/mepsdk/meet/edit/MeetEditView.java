/*
 * Callbacks the meeting edit presenter uses to drive its screen: members, invitees and recordings,
 * contact search results, progress and saving state, errors, and edit or close outcomes.
 */
package com.belrazo.mepsdk.meet.edit;

import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.KeyValue;
import com.belrazo.binder.ui.flow.FeedListView;

import java.util.List;

public interface MeetEditView extends FeedListView {
    void showMemberName(final String name);
    void showMembers(final List<BoardMember> pages);
    void onMembersLoaded();
    void showContacts(final List<KeyValue> contacts);
    /**
     * Callers pass either the auto-recording flag or the board's isAcd value as the boolean.
     */
    void showInvitees(final List<BinderFileResource> binders, final boolean isAcd);
    void onMemberNotFound();
    void showMember(BoardMember boardMember);

    void onMeetEdited();
    void refreshMeetInfo();
    void showSaving();
    void showError10(int errorCode, String message);
}
