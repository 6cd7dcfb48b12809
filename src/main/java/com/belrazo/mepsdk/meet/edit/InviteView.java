/*
 * Callbacks the invite presenter drives: member lists with an updated flag, presence refresh for
 * contacts, closing when the meet is declined, and invite confirmation.
 */
package com.belrazo.mepsdk.meet.edit;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface InviteView extends BaseView {

    void showPresence(List<ContactInfo> contacts);

    void showMembers(List<BoardMember> members, boolean updated);

    void onClose();

    void onInvited(List<ContactInfo> contacts);
}
