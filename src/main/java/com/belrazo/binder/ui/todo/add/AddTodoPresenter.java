/*
 * Contract for the add-to-do presenter: reports whether submitting is allowed and creates a to-do
 * from the form fields and mentioned names.
 */
package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface AddTodoPresenter extends Presenter<AddTodoView, UserBinder> {
    boolean canSubmit();

    void addTodo(String name, String description, boolean important,
                 long dueDate, User2 assignee,
                 long remindAt, List<String> uids);
}
