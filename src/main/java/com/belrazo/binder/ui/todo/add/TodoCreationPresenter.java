/*
 * Presenter contract for the add-to-do entry, with a validity check on the bound binder.
 */
package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.UserBinder;

public interface TodoCreationPresenter extends Presenter<TodoCreationView, UserBinder> {
    boolean isBinderValid();
}
