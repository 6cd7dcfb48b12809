/*
 * Receives agent list output from the presenter: a full list through setListItems, which gets null
 * when loading fails, batches of changes, and a binder name.
 */
package com.belrazo.binder.agent;

import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.base.BaseView;

import java.util.List;

public interface AgentListView extends BaseView {
    public void showBinderName(String binderName);

    public void showAddedAgents(List<Device> addedAgents);

    public void showLoadedAgents(List<Device> agents);

    public void showRemovedAgents(List<Device> removedAgents);

    public void setListItems(List<Device> agents);
}
