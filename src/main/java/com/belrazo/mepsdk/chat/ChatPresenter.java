package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * Decides whether a chat with a person found by email or phone number can start, and starts it.
 * init must come before attachView.
 */
public interface ChatPresenter {

    void init(UserBinder userBinder);

    void attachView(ChatCheckView chatView);

    void detachView();

    void cleanup();

    boolean isChatAllowed();

    boolean isConversationEnabled();

    void startConversation(boolean realName, String email, String phoneNumber);
}
