package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.User2;

public interface AssigneeListPresenter extends Presenter<AssigneeListView, Binder2> {
    /**
     * A null user clears the assignment.
     */
    void assignTo(Task todo, User2 user);
}
