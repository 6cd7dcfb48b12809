/*
 * View contract for the transaction pager: it receives the list to page through and a request to
 * close the screen.
 */
package com.belrazo.mepsdk.transaction.detail;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardTransaction;

import java.util.List;

public interface TransactionPageView extends BaseView {

    void showTransactions(List<BoardTransaction> transactions);

    void closeView();
}
