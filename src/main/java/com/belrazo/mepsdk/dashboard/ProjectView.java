/*
 * Callbacks a project screen implements to show, re-sort, add and remove the plain-board binders
 * tracked by a ProjectPresenter.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface ProjectView extends BaseView {

    void showProjects(List<UserBinder> projects);

    void refreshProjects(List<UserBinder> projects);

    void addProjects(List<UserBinder> projects);

    void removeProjects(List<UserBinder> projects);
}
