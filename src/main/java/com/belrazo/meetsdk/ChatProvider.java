package com.belrazo.meetsdk;

import java.util.List;

/**
 * The meet's chat: its messages, and sending one.
 */
public interface ChatProvider {

    /**
     * Receives the messages added to or deleted from the chat.
     */
    interface OnChatEventListener {
        void onChatsAdded(ChatProvider provider, List<ParticipantEntry> chats);

        void onChatsDeleted(ChatProvider provider, List<ParticipantEntry> chats);
    }

    List<ParticipantEntry> getMessages();

    void sendMessage(String msg, Callback<Void> callback);
}
