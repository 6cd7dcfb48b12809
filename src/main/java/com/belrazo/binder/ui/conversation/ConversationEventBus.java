package com.belrazo.binder.ui.conversation;

/**
 * Remembers the presenter of the conversation in front, the one that conversation events go to.
 * Each conversation screen sets its presenter when it is created and again when it resumes.
 */
public final class ConversationEventBus {
    private static ConversationListener listener;

    private ConversationEventBus() {
    }

    public static void setListener(ConversationListener conversationListener) {
        listener = conversationListener;
    }
}
