/*
 * A user seen as a member of one chat, with status and access.
 */
package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.model.User;

public interface ChatMember extends User {

    String getChatId();

    Chat.MemberStatus getMemberStatus();

    Chat.MemberAccessType getAccessType();

}
