package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.Feed;

/**
 * What the chat feed adapter asks of the conversation it shows: which chat it is, whether it
 * can be written to and how a feed reads as text.
 */
public interface ChatFeedDataSource {
    String getChatId();

    boolean isReadOnly();

    /**
     * True when members may not invite others, so "add members" prompts are hidden.
     */
    boolean isInviteBlocked();

    /**
     * True when system feeds (member joins, renames) are left out of the feed.
     */
    boolean isEnabled();

    String getFeedText(Feed feed);

    String formatContent(Feed feed);
}
