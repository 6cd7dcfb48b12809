/*
 * Callbacks the presenter uses to update the to-do list screen after loads, additions, changes,
 * deletions, read-only switches and opened to-dos.
 */
package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.TodoItem;

import java.util.List;

public interface TodoListView extends BaseView {
    void onTodoListUpdated(List<TodoItem> todoList);

    void onTodoListLoaded(List<TodoItem> todoList);

    void onTodoListCreated(List<TodoItem> todoList);

    void onTodoListDeleted(List<TodoItem> todoList);

    void onReadOnlyChanged(boolean readOnly);

    void onTodoOpened(TodoItem todo);
}
