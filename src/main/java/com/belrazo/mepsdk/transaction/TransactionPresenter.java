package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.mepsdk.transaction.filter.FilterItem;

import java.util.List;

/**
 * Presenter of the flow list: filters it and approves the selected flows.
 */
public interface TransactionPresenter extends Presenter<TransactionListView, Void> {

    void applyFilters(List<FilterItem> filters);

    void approveTransactions(List<BoardTransaction> items);

    void sendAllApprovals();
}
