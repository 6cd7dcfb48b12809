package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;

/**
 * What the conversation's tabs (chat, files, to-dos) ask of the screen that holds them; a to-do
 * opened from a tab comes through onTodoChanged.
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
}
