/*
 * Converts between a User2 entity and a member id/title pair, mapping object id to id and getId()
 * to title.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.User2;

public class MemberVO extends IdTitlePair {
    /**
     * Static factory with the same mapping as setUser, for callers that have no instance yet.
     */
    public static MemberVO fromUser(User2 user) {
        MemberVO memberUser = new MemberVO();
        memberUser.setId(user.getObjectId());
        memberUser.setTitle(user.getId());
        return memberUser;
    }

    public void setUser(User2 user2) {
        setId(user2.getObjectId());
        setTitle(user2.getId());
    }

    public User2 toUser() {
        // toUser sets the entity id before the object id; each setter gets its own value, so the
        // order does not matter.
        User2 user2 = new User2();
        user2.setEntityId(getTitle());
        user2.setObjectId(getId());
        return user2;
    }
}
