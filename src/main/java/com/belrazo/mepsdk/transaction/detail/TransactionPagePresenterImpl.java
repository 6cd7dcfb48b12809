/*
 * Chooses which transactions the pager shows and refreshes them when items are deleted. bindModel
 * stores the opening task, derives a mode from its state and subscribes to the session's sync
 * tracker. loadTransactions copies the tracker's items, partitions them into pending, in-progress
 * and completed lists, and hands the view the list that matches the mode. The fragment reports the
 * visible transaction through setCurrentTransaction, and a delete notification either closes the
 * view when that transaction was removed or reloads the list. loadTransactions does nothing beyond
 * showing progress until bindModel has run.
 */
package com.belrazo.mepsdk.transaction.detail;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.core.ListListener;
import com.belrazo.core.SessionManager;
import com.belrazo.core.TransactionBoardList;
import com.belrazo.mepsdk.util.TransactionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class TransactionPagePresenterImpl implements TransactionPagePresenter, ListListener<BoardTransaction> {

    private Task2 binderTransaction;
    private BoardTransaction currentTransaction;
    // 1: pending, 2: in progress, 3: completed
    private int mode = 1;
    private TransactionPageView view;
    private TransactionBoardList dataManager;

    /**
     * A completed task gives mode 3; an unfinished task for which isAssignedToMe is true and whose
     * status equals 10 gives mode 1; any other unfinished task gives mode 2. With no bound task
     * the mode keeps its default of 1.
     */
    private void updateMode() {
        if (binderTransaction != null) {
            if (binderTransaction.isCompleted()) {
                mode = 3;
            } else {
                if (binderTransaction.isAssignedToMe() && binderTransaction.getStatus() == 10) {
                    mode = 1;
                } else {
                    mode = 2;
                }
            }
        }
    }

    @Override
    public void loadTransactions() {
        if (view != null) {
            view.showProgress();
        }
        if (dataManager != null) {
            // The tracker's items are copied, so partitionTasks works on the copy rather than the
            // list returned by getItems.
            List<BoardTransaction> _transactions = dataManager.getItems();
            if (_transactions != null) {
                List<BoardTransaction> transactions = new ArrayList<>();
                transactions.addAll(_transactions);
                ArrayList<BoardTransaction> pendingList = new ArrayList<>();
                ArrayList<BoardTransaction> inProgressList = new ArrayList<>();
                ArrayList<BoardTransaction> completedList = new ArrayList<>();

                TransactionUtils.partitionTasks(transactions, pendingList, inProgressList, completedList);

                if (view != null) {
                    // Only the group matching the opening task's mode is shown, so swiping stays
                    // within that group. A mode outside 1 to 3 shows nothing but still hides
                    // progress.
                    switch (mode) {
                    case 1:
                        view.showTransactions(pendingList);
                        break;
                    case 2:
                        view.showTransactions(inProgressList);
                        break;
                    case 3:
                        view.showTransactions(completedList);
                        break;
                    }
                    // Progress is hidden only after a list has been handed to the view.
                    view.hideProgress();
                }
            }
        }
    }

    @Override
    public void cleanup() {
        // Undoes the listener registration made in bindModel.
        if (dataManager != null) {
            dataManager.removeListener(this);
        }
    }

    @Override
    public void setCurrentTransaction(BoardTransaction currentTransaction) {
        this.currentTransaction = currentTransaction;
    }

    @Override
    public void bindModel(Task2 userBinderTransaction) {
        this.binderTransaction = userBinderTransaction;
        updateMode();

        // This is the only place dataManager is set, and each call registers this presenter as a
        // listener on the session's sync tracker.
        dataManager = SessionManager.getInstance().getSyncTracker();
        dataManager.addListener(this);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void attachView(TransactionPageView view) {
        this.view = view;
    }

    /**
     * Creations are ignored; only deletions refresh the list.
     */
    @Override
    public void onItemsCreated(Collection<BoardTransaction> collection) {

    }

    /**
     * Updates are ignored as well.
     */
    @Override
    public void onItemsUpdated(Collection<BoardTransaction> collection) {

    }

    @Override
    public void onItemsDeleted(Collection<BoardTransaction> collection) {

        if (collection != null) {
            Iterator<BoardTransaction> itrBoards = collection.iterator();
            // Only the first deleted item is compared with the visible transaction, using equals.
            if (itrBoards.hasNext()) {
                BoardTransaction transaction = itrBoards.next();
                if (currentTransaction != null && currentTransaction.equals(transaction)) {
                    // With a view attached, closing replaces the reload; without one, control
                    // falls through to loadTransactions, which then only reads and partitions the
                    // items.
                    if (view != null) {
                        view.closeView();
                        return;
                    }
                }

            }
        }
        loadTransactions();
    }
}
