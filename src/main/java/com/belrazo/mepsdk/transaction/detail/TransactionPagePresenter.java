/*
 * Presenter contract for the transaction pager: bound to a Task2 model, it tracks the visible
 * transaction and loads the list for TransactionPageView.
 */
package com.belrazo.mepsdk.transaction.detail;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.model.entity.Task2;

public interface TransactionPagePresenter extends Presenter<TransactionPageView, Task2> {

    void setCurrentTransaction(BoardTransaction currentTransaction);

    void loadTransactions();
}
