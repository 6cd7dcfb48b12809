/*
 * Presenter for a result list; its model type is Void, so none is bound.
 */
package com.belrazo.binder.search;

import com.belrazo.binder.base.Presenter;

public interface SearchResultPresenter extends Presenter<SearchResultView, Void> {

}
