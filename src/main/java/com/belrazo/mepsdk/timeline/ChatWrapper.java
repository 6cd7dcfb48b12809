/*
 * Holds a fixed snapshot of one chat binder for a timeline row: unread count, a sort time, a feed
 * subtitle and relative time text, all read once when the wrapper is built.
 */
package com.belrazo.mepsdk.timeline;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.FeedMessageText;

class ChatWrapper extends MemberItem {

    private final long time;
    private final String subtitle;
    /**
     * Field initializers run after super(chat) returns, so entity is already set here.
     */
    private final int unreadCount = entity.getUnreadFeedCount();
    private final String timeText;

    ChatWrapper(UserBinder chat) {
        super(chat);

        entity.isFavorite();
        entity.getSocialType();
        // The time falls back in three steps: a positive last-feed timestamp wins, then a positive
        // board update time, then the binder's own update time; e.g. feed 0 and board 1500 give
        // 1500.
        long feedTime = entity.getLastFeedTimestamp();
        if (feedTime > 0) {
            time = feedTime;
        } else {
            long binderUpdatedTime = entity.getBoard().getUpdatedTime();
            if (binderUpdatedTime > 0) {
                time = binderUpdatedTime;
            } else {
                time = entity.getUpdatedTime();
            }
        }
        entity.getStatus();
        subtitle = FeedMessageText.getFeedItemText(entity);
        // Formatted once from the chosen time, so the text does not advance while this wrapper
        // lives.
        timeText = DateTimeUtil.formatRelativeTimeWithToday(time, true);
        entity.isConversation();
    }

    @Override
    boolean isTeam() {
        return false;
    }

    final String getTimeText() {
        return timeText;
    }

    final String getSubtitle() {
        return subtitle;
    }

    final long getTime() {
        return time;
    }

    final int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public String toString() {
        return "ChatWrapper[id=" + entity.getBoardId() + ", name=" + getDisplayName() + ", isConversation=" + entity.isConversation() + "]";
    }
}
