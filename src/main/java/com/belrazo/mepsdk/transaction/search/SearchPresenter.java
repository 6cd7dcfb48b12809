/*
 * Presenter contract for transaction search: it runs a query with the all-tab and closed flags and
 * loads saved queries, and it is bound with no model.
 */
package com.belrazo.mepsdk.transaction.search;

import com.belrazo.binder.base.Presenter;

public interface SearchPresenter extends Presenter<SearchView2, Void> {

    void search(String key, boolean all, boolean closed);

    void loadHistory();
}
