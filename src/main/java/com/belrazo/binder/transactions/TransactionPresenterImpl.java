/*
 * Connects a BinderServiceImpl to the transaction list view. bindModel creates the service and
 * registers this object as both binder and content listener. attachView then subscribes to the
 * binder. Each online change subscribes to transactions and sends the view the non-null items
 * assigned to the current user whose status is 30 or less. Page callbacks are passed on to the
 * view, most other listener methods do nothing, and cleanup releases the service.
 */
package com.belrazo.binder.transactions;

import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;

import java.util.ArrayList;
import java.util.List;

public class TransactionPresenterImpl implements TransactionPresenter, BinderApi.BinderListener, BinderApi.ContentListener {
    private BinderApi service;
    private TransactionListView view;
    private String binderId;

    @Override
    public void bindModel(String binderId) {
        this.binderId = binderId;
        service = new BinderServiceImpl();
        service.setBinderListener(this);
        service.setContentListener(this);
    }

    @Override
    public void onPagesAdded2(List<BoardMember> members) {

    }

    @Override
    public void onPagesUpdated(List<Task2> tasks) {
        if (view != null) {
            view.onItemsUpdated(tasks);
        }
    }

    @Override
    public void onPagesRemoved2(List<BoardMember> members) {

    }

    @Override
    public void onPagesChanged(List<BoardMember> members) {

    }

    @Override
    public void onPagesRemoved(List<Task2> pages) {
        if (view != null) {
            view.onItemsAdded(pages);
        }
    }

    @Override
    public void onPageProgress(BoardMember page, long progress) {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onSynced() {

    }

    @Override
    public void onError2(int errorCode, String errorMsg) {

    }

    @Override
    public void onItemUpdate(BinderApi.ItemUpdate update) {

    }

    @Override
    public void onWarning(int errorCode, String errorMsg) {

    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onDeclined() {

    }

    @Override
    public void onCompleted2() {

    }

    @Override
    public void onReady() {

    }

    /**
     * Runs on every online change, whether going online or offline, and subscribes again each
     * time.
     */
    @Override
    public void onOnlineChanged(boolean online) {
        service.subscribeTransactions(new Callback<List<Task2>>() {
            @Override
            public void onCompleted(List<Task2> result) {
                List<Task2> list = new ArrayList<>();
                if (result != null) {
                    for (Task2 item : result) {
                        if (item == null) {
                            continue;
                        }
                        if (!item.isAssignedToMe()) {
                            continue;
                        }
                        // Status works as a cutoff: an item with status 40 is dropped and one with
                        // status 30 is kept.
                        if (item.getStatus() > 30) {
                            continue;
                        }
                        list.add(item);
                    }
                }
                if (view != null) {
                    // The filtered list is sent even when it is empty, which clears the view's
                    // rows.
                    view.setListItems(list);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    @Override
    public void attachView(TransactionListView view) {
        this.view = view;
        // bindModel must run first, because the service is created there.
        service.subscribeBinder(binderId, null);
    }

    @Override
    public void detachView() {
        // Detaching keeps the service alive; only cleanup releases it.
        view = null;
    }

    @Override
    public void fetchFlow(Task2 task, final Callback<ActionItem2> callback) {
        // After cleanup the service is null, so the request is dropped and the callback never
        // runs.
        if (service != null) {
            service.fetchFlow(task, callback);
        }
    }

    @Override
    public void onPagesAdded(List<Task2> pages) {
        if (view != null) {
            view.onItemsRemoved(pages);
        }
        List<Task2> list = new ArrayList<>();
        // Neither the pages list nor its items may be null, since getStatus is called on each
        // item. Items with status above 30 are passed on as updates.
        for (Task2 item : pages) {
            if (item.getStatus() <= 30) {
                continue;
            }
            list.add(item);
        }
        if (!list.isEmpty()) {
            onPagesUpdated(list);
        }
    }

    @Override
    public void cleanup() {
        // The null check and reset make a second cleanup call do nothing.
        if (service != null) {
            service.cleanup();
            service = null;
        }
    }
}
