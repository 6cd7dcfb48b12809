/*
 * Display contract for the transactions list: show or update items, or show an empty state.
 */
package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardTransaction;

import java.util.List;

public interface TransactionsView extends BaseView {
    void showTransactions(List<BoardTransaction> items);

    void showEmptyView();

    void updateTransactions(List<BoardTransaction> items);
}
