package com.belrazo.binder.ui.flow.attachments;

import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.flow.FeedListView;

public interface TodoDetailsContract extends FeedListView {
    void showTodo(Task task);

    void setDueDate(long newDueDate);

    void onTodoChanged();

    void reloadAttachments();

    void showMoveMode(boolean isMove);

    void onCopySuccess();

    void onTodoMoved();

    void clearCurrentActivity();

    void closeView();
}
