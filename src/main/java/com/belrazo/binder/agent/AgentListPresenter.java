/*
 * Presents a list of Device records to an AgentListView. bindModel registers the presenter with
 * the default holder, creates an AgentService and starts fetchItems with the current profile
 * settings and this presenter as the listener. attachView then shows progress and asks that
 * service for the full list. Added, removed and updated batches arrive through the
 * ItemListCallback methods and reach the view only while one is set. cleanup undoes the
 * registration and releases the service, so bindModel must run before attachView for the list to
 * load.
 */
package com.belrazo.binder.agent;

import com.belrazo.binder.service.AgentService;
import com.belrazo.binder.service.BinderItemService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.util.Log;

import java.util.List;

public class AgentListPresenter extends BasePresenter<AgentListView, User2> implements DesktopPresenter, BinderItemService.ItemListCallback {
    private static final String TAG = "h";

    private BinderItemService subscription;

    @Override
    public void onItemsAdded(List<Device> items) {
        // Each of the three batch callbacks drops its batch silently when the view field is null.
        if (view != null) {
            view.showAddedAgents(items);
        }
    }

    @Override
    public void onItemsRemoved(List<Device> items) {
        if (view != null) {
            view.showRemovedAgents(items);
        }
    }

    @Override
    public void onItemsUpdated(List<Device> items) {
        if (view != null) {
            view.showLoadedAgents(items);
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        DefaultHolders.getDefaultHolder().unregister(this);
        // Nulling the field after cleanup makes a later attachView or sendDownloadLink skip the
        // released service.
        if (subscription != null) {
            subscription.cleanup();
            subscription = null;
        }
    }

    @Override
    public void bindModel(User2 user) {
        DefaultHolders.getDefaultHolder().register(this);

        OrgMember orgMember = MyProfileInteractorImpl.getInstance().getSettings();

        subscription = new AgentService();
        subscription.fetchItems(orgMember, this);
    }

    @Override
    public void attachView(AgentListView view) {
        super.attachView(view);
        showProgress();
        // When bindModel has not run there is no service, so no load is started.
        if (null != subscription)
            subscription.loadItems(new Callback<List<Device>>() {
                @Override
                public void onCompleted(List<Device> items) {
                    hideProgress();
                    if (AgentListPresenter.this.view != null) {
                        AgentListPresenter.this.view.setListItems(items);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On failure the view gets null rather than an empty list, and the error code
                    // and message are logged.
                    hideProgress();

                    if (AgentListPresenter.this.view != null) {
                        AgentListPresenter.this.view.setListItems(null);
                    }

                    Log.e(TAG, "Error when subscribeAgents: errorCode = {}, message = {}", errorCode, message);
                }
            });
    }

    @Override
    public void sendDownloadLink() {
        // Reads the name from the service and hands it to the view; nothing happens when there is
        // no service or no view.
        if (subscription != null) {
            String binderName = subscription.getName();
            if (view != null) {
                view.showBinderName(binderName);
            }
        }
    }
}
