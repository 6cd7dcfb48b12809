/*
 * View contract through which the presenter pushes the entries to display.
 */
package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.User2;

import java.util.List;

public interface AssigneeListView extends BaseView {
    void showAssignees(List<User2> list);
}
