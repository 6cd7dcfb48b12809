/*
 * Contract for a transactions list presenter: request the list, filter it by FilterItem
 * conditions, and take loaded BoardTransaction results.
 */
package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.mepsdk.transaction.filter.FilterItem;

import java.util.List;

public interface TransactionsPresenter extends Presenter<TransactionsView, Void> {
    void requestTransactions();

    void filterTransactions(List<FilterItem> items);

    void onTransactionsLoaded(List<BoardTransaction> items);
}
