/*
 * Pairs an optional chat relation with an optional binder for one team row; TeamMembersAdapter
 * prefers the binder for the title and click and falls back to the relation.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;

public class MemberItem {

    private UserRelation chat;
    private UserBinder binder;

    public UserRelation getChat() {
        return chat;
    }

    public UserBinder getBinder() {
        return binder;
    }

    public void setChat(UserRelation chat) {
        this.chat = chat;
    }

    public void setBinder(UserBinder binder) {
        this.binder = binder;
    }
}
