/*
 * Holds the title and invitees that CreateGroupChat reads; each setter returns the same instance
 * for chaining, and an unset field stays null.
 */
package com.belrazo.mepsdk.domain;

import com.belrazo.binder.model.vo.InviteesVO;

public class GroupChatParams {
    private String title;
    private InviteesVO invitees;

    public GroupChatParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public InviteesVO getInvitees() {
        return invitees;
    }

    public GroupChatParams setInvitees(InviteesVO invitees) {
        this.invitees = invitees;
        return this;
    }
}
