package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.vo.IdTitlePair;

import java.util.ArrayList;

/**
 * What the conversation's tabs (chat, files, to-dos) ask of the screen that holds them, and the
 * conversation's state changes that screen follows; a to-do opened from a tab comes through
 * onTodoChanged.
 */
public interface ConversationDetailCallback extends TodoDetailFragment.TodoChangeListener {
    /**
     * Opens the detail of a todo; fromOM tells it came from a message's menu.
     */
    void openItem(TodoItem todoItem, boolean fromOM);

    void showTodoDetail(Task task);

    /**
     * Offers to jump to the binder something was copied into.
     */
    void openTargetBinder(UserBinder binder);

    void addMembers(Binder2 binder);

    void onHistoryLoaded();

    void onDataReady();

    void onIdTitleListLoaded(ArrayList<IdTitlePair> items);

    void onTodoCountChanged(int todoCount);

    void onConversationReady();

    void onBinderRemoved();

    void onChatTitleChanged(String title);

    void onChatEnabledChanged(boolean enabled);

    void onTodoVisibilityChanged(boolean visible);

    void scrollToFeed(Task task);

    void openBinderInfo(String boardId);

    void scrollToItem(String type, long id);

    void openFeedItem(Feed feed);

    void openPageEntity(Page2 page);

    void openFile(BoardFile file);

    void setTodoEnabled(boolean enabled);

    void onBinderClosed();

    void onInviteSent();

    void showError();

    void setChatTabsEnabled(boolean enabled);

    void showConnecting();

    void showStarting();

    void showImportInProgress();

    void dismissProgress();

    void notifyBinderUpdated();

    void selectChatTab();

    void showFileError(int errorCode, String message);
}
