/*
 * Contract for the closed-transactions presenter: it takes a Void model and lets the view
 * re-filter the shown list.
 */
package com.belrazo.mepsdk.transaction.closed;

import com.belrazo.binder.base.Presenter;
import com.belrazo.mepsdk.transaction.filter.FilterItem;

import java.util.List;

public interface ClosedTransactionsPresenter extends Presenter<ClosedTransactionsView, Void> {
    void applyFilters(List<FilterItem> filters);
}
