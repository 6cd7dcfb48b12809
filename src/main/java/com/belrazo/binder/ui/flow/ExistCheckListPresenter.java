/*
 * Presenter contract for the existing-checklist screen, bound to an ActionItem2 and told which
 * project the user picked.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Project;

public interface ExistCheckListPresenter extends Presenter<ExistCheckListView, ActionItem2> {
    void selectItem(Project item);
}
