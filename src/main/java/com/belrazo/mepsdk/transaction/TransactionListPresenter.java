/*
 * Takes the session's transaction board list, filters and splits it, and pushes the
 * action-required and pending groups into the attached TransactionListView. It also approves
 * chosen transactions and clears their unread badges. bindModel must run before attachView,
 * because attachView registers for model changes and shows the unfiltered lists. Each later
 * create, update or delete callback reruns applyFilters with the last filters given.
 */
package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.flow.transaction2.TransactionActionProcessor;
import com.belrazo.core.ListListener;
import com.belrazo.core.SessionManager;
import com.belrazo.core.TransactionBoardList;
import com.belrazo.mepsdk.transaction.filter.FilterItem;
import com.belrazo.mepsdk.util.TransactionUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TransactionListPresenter implements TransactionPresenter, ListListener<BoardTransaction> {

    private static final String TAG = "h";

    private TransactionBoardList model;
    private TransactionListView view;

    /**
     * Last filters applied, reused by the model callbacks; null or empty means no filtering.
     */
    private List<FilterItem> filters ;

    @Override
    public void bindModel(Void context) {
        model = SessionManager.getInstance().getSyncTracker();
    }

    @Override
    public void attachView(TransactionListView view) {
        this.view = view;
        model.addListener(this);

        applyFilters(null);
    }

    @Override
    public void detachView() {
        // The model listener stays registered; callbacks keep running but skip the UI while view
        // is null, until cleanup removes the listener.
        this.view = null;
    }

    @Override
    public void cleanup() {
        if (model != null){
            model.removeListener(this);
        }
    }

    @Override
    public void applyFilters(List<FilterItem> filters) {
        this.filters = filters;

        List<BoardTransaction> all = model.getItems();
        // work on a copy of the model's list
        List<BoardTransaction> allTasks = new ArrayList<>();
        allTasks.addAll(all);

        List<BoardTransaction> filterMatchedTasks = new ArrayList<>();
        List<BoardTransaction> unactionedTasks = new ArrayList<>();
        List<BoardTransaction> collaborationTasks = new ArrayList<>();

        // Only an active filter list narrows the copy; null or empty keeps every task.
        if (filters != null && !filters.isEmpty()){
            TransactionUtils.retainMatchingTasks(allTasks, filters);
        }

        TransactionUtils.partitionTasks(allTasks, filterMatchedTasks, unactionedTasks, collaborationTasks);

        // The zero-result screen appears only when active filters leave both shown groups empty;
        // without filters, empty lists still go to the show methods.
        if (filters != null && !filters.isEmpty() && filterMatchedTasks.isEmpty() && unactionedTasks.isEmpty()){
            if (view != null){
                view.showFilterResultZero();
            }
        } else {
            if (view != null){
                view.showActionRequired(filterMatchedTasks);
                view.showPendingTransactions(unactionedTasks);
            }
        }
    }

    @Override
    public void approveTransactions(List<BoardTransaction> items) {
        // Each transaction is paired with the user's own pending step, and those without one are
        // left out of the map. sendApprovals still runs for every given item.
        if (items != null && !items.isEmpty()) {
            android.support.v4.util.ArrayMap<BoardTransaction, Task2.Step> approveMap = new android.support.v4.util.ArrayMap<>();
            for (BoardTransaction task: items) {
                Task2.Step step = TransactionUtils.findMyPendingTask(task);
                if (step != null) {
                    approveMap.put(task, step);
                }
            }

            Log.d(TAG, "approve map = " + approveMap);

            TransactionActionProcessor.getInstance().processTransactions(approveMap);
            sendApprovals(items);
        }
    }

    @Override
    public void sendAllApprovals() {
        if (model != null) {
            sendApprovals(model.getItems());
        }
    }
    
    @Override
    public void onItemsUpdated(Collection<BoardTransaction> collection) {
        applyFilters(filters);
    }

    @Override
    public void onItemsCreated(Collection<BoardTransaction> collection) {
        applyFilters(filters);
    }

    @Override
    public void onItemsDeleted(Collection<BoardTransaction> collection) {
        applyFilters(filters);
    }

    /**
     * Collects the user-board id of each task that was accessed before it was created or has
     * unread items, then clears their unread badges in one call; nothing is sent when none match.
     */
    private void sendApprovals(Collection<BoardTransaction> tasks){
        List<String> ids = new ArrayList<>();
        for (BoardTransaction task: tasks) {
            if (task.isAccessedBeforeCreated()){
                ids.add(task.getUserBoard().getId());
            } else if (task.getUnreadCount() > 0){
                ids.add(task.getUserBoard().getId());
            }
        }

        if (!ids.isEmpty()) {
            MyProfileInteractorImpl.clearUserboardUnreadBadge(ids, null);
        }
    }
}
