package com.belrazo.core;

import android.content.Context;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Unread counts over the user's conversations, service-request boards and ACD boards, and lookup
 * of the private conversation with another user.
 */
public final class ConversationBadges {
    private final ConversationSource conversations;
    private final SharedBoardList serviceRequests;
    private final AcdBoardSync acdBoards;

    ConversationBadges(ConversationSource conversations, SharedBoardList serviceRequests, AcdBoardSync acdBoards,
                       Context context) {
        this.conversations = conversations;
        this.serviceRequests = serviceRequests;
        this.acdBoards = acdBoards;
    }

    /**
     * Unread messages of the conversations; with includeBoards also those of the service-request
     * and ACD boards. Inactive boards do not count.
     */
    public int getUnreadCount(boolean includeBoards) {
        List<UserBinder> boards = new ArrayList<>(conversations.getBinders());
        if (includeBoards) {
            boards.addAll(serviceRequests.getItems());
            boards.addAll(acdBoards.getItems());
        }
        int count = 0;
        for (UserBinder board : boards) {
            if (!board.isInactive()) {
                count += board.getUnreadFeedCount();
            }
        }
        return count;
    }

    /**
     * The active two-member conversation that the given user is a member of, or null.
     */
    public UserBinder findPrivateConversation(String userId) {
        Collection<UserBinder> boards = conversations.getBinders();
        for (UserBinder board : boards) {
            if (!board.isConversation() || board.isInactive() || board.getTotalMembers() != 2) {
                continue;
            }
            for (BoardMember member : board.getBoard().getMembers()) {
                if (userId != null && userId.equals(member.getUserId())) {
                    return board;
                }
            }
        }
        return null;
    }

    void dispose() {
    }
}
