package com.belrazo.sdk.chat.controller;

import com.belrazo.sdk.chat.model.ChatContent;

/**
 * Callback invoked when chat content has been filtered.
 */
public interface OnChatContentFilteredListener {
    /**
     * The filter passed in lets the receiver report whether the content is unsupported.
     */
    void onChatContentFiltered(ChatContent content, ChatContentFilter filter);
}
