/*
 * Represents one chat participant. It extends the user model with an access type, a membership
 * status and the id of the chat it belongs to. All three are derived once in the constructor from
 * a BoardMember and are never updated afterwards. ChatImpl creates one of these for the peer in a
 * two-person conversation.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.sdk.chat.model.Chat.MemberAccessType;
import com.belrazo.sdk.chat.model.Chat.MemberStatus;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

public class ChatMemberImpl extends UserImpl implements ChatMember {
    private final MemberStatus memberStatus;
    private final MemberAccessType accessType;
    private final String chatId;

    public ChatMemberImpl(BoardMember member) {
        super(member);
        this.accessType = resolveAccessType(member);
        this.memberStatus = resolveMemberStatus(member);
        // The chat id is taken from the member's object id.
        this.chatId = member.getObjectId();
        Log.d("ChatMember", "ChatMemberImpl: chat id={}", chatId);
    }

    /**
     * The flags are checked in a fixed order and the first one that is set wins: restricted gives
     * OWNER, limited gives EDITOR and full gives VIEWER. A member with none of these flags gets
     * NONE.
     */
    private MemberAccessType resolveAccessType(BoardMember member) {
        MemberAccessType accessType = MemberAccessType.NONE;
        if (member.isRestrictedAccess()) {
            accessType = MemberAccessType.OWNER;
        } else if (member.isLimitedAccess()) {
            accessType = MemberAccessType.EDITOR;
        } else if (member.isFullAccess()) {
            accessType = MemberAccessType.VIEWER;
        }
        return accessType;
    }

    private MemberStatus resolveMemberStatus(BoardMember member) {
        MemberStatus status = MemberStatus.INVITED;
        // Only status 0 maps to MEMBER; every other value, including unknown ones, is treated as
        // INVITED.
        if (member.getStatus() == 0) {
            status = MemberStatus.MEMBER;
        }
        return status;
    }


    @Override
    public MemberAccessType getAccessType() {
        return accessType;
    }

    @Override
    public String getChatId() {
        return chatId;
    }

    @Override
    public MemberStatus getMemberStatus() {
        return memberStatus;
    }
}
