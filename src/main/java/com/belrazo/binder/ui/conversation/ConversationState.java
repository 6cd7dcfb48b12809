package com.belrazo.binder.ui.conversation;

/**
 * The state that conversation screens share: the presenter that conversation events go to. A
 * presenter that binds a new conversation resets it, so no event reaches the previous one.
 */
final class ConversationState {

    private ConversationState() {
    }

    static void reset() {
        ConversationEventBus.setListener(null);
    }
}
