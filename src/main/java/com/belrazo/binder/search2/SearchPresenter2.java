/*
 * A presenter for the search screen that also accepts a query to search.
 */
package com.belrazo.binder.search2;

import com.belrazo.binder.base.Presenter;

public interface SearchPresenter2 extends Presenter<SearchView3, Void> {
    void search(String queryString);
}
