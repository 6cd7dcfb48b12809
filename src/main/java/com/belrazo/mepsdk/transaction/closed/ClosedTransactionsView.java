/*
 * Lets the presenter hand the view the list of transactions to display.
 */
package com.belrazo.mepsdk.transaction.closed;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardTransaction;

import java.util.List;

public interface ClosedTransactionsView extends BaseView {
    void showTransactions(List<BoardTransaction> transactions);
}
