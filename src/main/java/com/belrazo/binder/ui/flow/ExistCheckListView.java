/*
 * View side of the existing-checklist screen, handed the projects once the presenter has loaded
 * them.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Project;

import java.util.List;

public interface ExistCheckListView extends BaseView {
    void onItemsLoaded(List<Project> items);
}
