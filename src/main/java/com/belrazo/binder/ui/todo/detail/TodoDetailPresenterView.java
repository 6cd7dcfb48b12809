package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Task;

public interface TodoDetailPresenterView extends Presenter<TodoDetailView, Task> {
    void deleteTodo();

    void deleteAttachment(FileList attachment);

    void setRemindMe(long remindTimeInMillis);

    /**
     * The tag is matched against arg_start_from_tag on incoming bus events.
     */
    void setStartFromTag(int startFromTag);

    void setDueDate(long dueDateInMillis);

    void flagTodo(boolean flag);

    void completeTodo(boolean complete);

    void setPendingUpdate(boolean pendingUpdate);

    void updateName(String name);

    void requestDelete();
}
