/*
 * Requests the to-do list screen makes to its presenter: choosing the binder, marking to-dos
 * completed or starred, reordering one against another, and opening one.
 */
package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBinder;

public interface TodoListPresenter extends Presenter<TodoListView, UserBinder> {
    void bindBinder(UserBinder binder);

    void setTodoCompleted(TodoItem todo, boolean completed);

    void setTodoStarred(TodoItem todo, boolean starred);

    void reorderTodo(TodoItem moveTodo, TodoItem nextTodo);

    void openTodo(TodoItem todo);
}
