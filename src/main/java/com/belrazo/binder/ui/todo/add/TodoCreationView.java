/*
 * Callbacks the add-to-do presenter uses to refresh its screen.
 */
package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.base.BaseView;

public interface TodoCreationView extends BaseView {
    void updateAddTodoVisibility();

    void onTodosChanged();
}
