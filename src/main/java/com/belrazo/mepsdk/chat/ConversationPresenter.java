package com.belrazo.mepsdk.chat;

import android.view.View;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;

/**
 * Presenter of the chat settings screen: what the current user may do with the chat and its
 * members, and the actions themselves. setBinder must come before attachView.
 */
interface ConversationPresenter {

    void setBinder(UserBinder binder);

    void attachView(ConversationSettingsView view);

    void detachView();

    void cleanup();

    void setVisible(boolean visible);

    boolean isConversationEnabled();

    boolean isConversation();

    boolean isSocialChat();

    boolean isExternal();

    boolean isOwner();

    boolean isMyselfOwnerDelegate();

    boolean isLocked();

    boolean isReadOnly();

    boolean isEmailEnabled();

    boolean canDelete();

    boolean canLeave();

    boolean canRename();

    boolean canManageMembers();

    boolean canManageTeam();

    boolean canShowTodo();

    boolean canShowResendInvite();

    boolean resendRelationInvite();

    String getEmail();

    String getTitle();

    int getNotificationLevel();

    void setNotificationLevel(int level);

    void leaveConversation();

    void deleteConversation();

    void renameConversation(String name);

    void deleteMember(BoardMember member);

    void removeMember(BoardMember member);

    void inviteMember(View v);
}
