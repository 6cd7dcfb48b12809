/*
 * Presenter for searching a binder; search starts a query for the text.
 */
package com.belrazo.binder.search;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Binder2;

public interface SearchPresenter extends Presenter<SearchView2, Binder2> {
    void search(String search);
}
