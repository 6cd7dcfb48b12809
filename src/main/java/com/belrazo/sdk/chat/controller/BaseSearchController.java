package com.belrazo.sdk.chat.controller;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;

/**
 * What the app hears from a search screen: a chat, message or to-do the user opens, and a message
 * beyond the history the user may see.
 */
public interface BaseSearchController extends BaseController {

    void setOpenChatActionListener(ActionListener<Chat> listener);

    void setOpenFeedActionListener(ActionListener<FeedData> listener);

    void setOpenTodoActionListener(ActionListener<Todo> listener);

    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);
}
