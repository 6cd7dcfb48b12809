package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardTransaction;

import java.util.List;

/**
 * The flow list: flows waiting for the user's action, the rest, and an empty filter result.
 */
public interface TransactionListView extends BaseView {

    void showActionRequired(List<BoardTransaction> filterMatchedItems);

    void showPendingTransactions(List<BoardTransaction> unactionedTasks);

    void showFilterResultZero();
}
