/*
 * Filters the session's transaction store for the closed-transactions view and keeps the view
 * current. bindModel fetches the store and must run before attachView, which registers as a store
 * listener and shows the unfiltered list. Each later create, update or delete event re-runs
 * applyFilters with the last criteria.
 */
package com.belrazo.mepsdk.transaction.closed;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.core.ListListener;
import com.belrazo.core.SessionManager;
import com.belrazo.core.TransactionBoardList;
import com.belrazo.mepsdk.transaction.filter.FilterItem;
import com.belrazo.mepsdk.util.TransactionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClosedTransactionsPresenterImpl implements ClosedTransactionsPresenter, ListListener<BoardTransaction> {
    private TransactionBoardList transactionStore;
    private ClosedTransactionsView view;
    /**
     * Holds the last criteria passed to applyFilters; it is null after attachView until the view
     * applies filters.
     */
    List<FilterItem> filters;
    @Override
    public void applyFilters(List<FilterItem> items) {
        this.filters = items;
        List<BoardTransaction> allTasks = transactionStore.getItems();
        List<BoardTransaction> closedTasks = new ArrayList<>();

        // Copying into a new list lets retainMatchingTasks prune entries without touching the list
        // returned by the store.
        closedTasks.addAll(allTasks);
        List<BoardTransaction> todoTasks = new ArrayList<>();
        List<BoardTransaction> doneTasks = new ArrayList<>();
        List<BoardTransaction> skippedTasks = new ArrayList<>();

        // Null or empty criteria skip matching, so every transaction goes on to partitioning.
        if (items != null && !items.isEmpty()) {
            TransactionUtils.retainMatchingTasks(closedTasks, items);
        }
        TransactionUtils.partitionTasks(closedTasks, todoTasks, doneTasks, skippedTasks);

        if (view != null) {
            // Only the third partition filled by partitionTasks is shown; the other two are
            // discarded.
            view.showTransactions(skippedTasks);
        }
    }

    @Override
    public void bindModel(Void args) {
        transactionStore = SessionManager.getInstance().getSyncTracker();
    }

    @Override
    public void cleanup() {
        if (transactionStore != null) {
            transactionStore.removeListener(this);
        }
    }

    @Override
    public void detachView() {
        // The store listener stays registered until cleanup, so events that arrive meanwhile still
        // filter but show nothing.
        view = null;
    }

    @Override
    public void attachView(ClosedTransactionsView view) {
        this.view = view;
        transactionStore.addListener(this);
        applyFilters(null);
    }

    @Override
    public void onItemsCreated(Collection<BoardTransaction> objects) {
        applyFilters(this.filters);
    }

    @Override
    public void onItemsDeleted(Collection<BoardTransaction> objects) {
        applyFilters(this.filters);
    }

    @Override
    public void onItemsUpdated(Collection<BoardTransaction> objects) {
        applyFilters(this.filters);
    }
}
