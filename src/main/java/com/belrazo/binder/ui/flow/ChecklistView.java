/*
 * Callbacks through which the checklist presenter pushes a loaded checklist, item changes, save
 * outcomes and deletion into the screen.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.NamedEntity;
import com.belrazo.binder.model.entity.Project;
import com.belrazo.binder.model.entity.TodoItem2;

import java.util.List;

public interface ChecklistView extends BaseView {
    void onCancel();

    /**
     * Receives nulls for both arguments when no folder exists.
     */
    void onChecklistBound(NamedEntity checklist, List<TodoItem2> items);

    void setItems(List<TodoItem2> checklistTasks);

    void onChecklistDeleted();

    void onChecklistUpdated();

    void onItemsRemoved(List<TodoItem2> checklistTasks);

    void onItemsUpdated(List<TodoItem2> checklistTasks);

    void onEmptyUpdated();

    void onEmptyState();

    void onChecklistLoaded(Project file);

}
