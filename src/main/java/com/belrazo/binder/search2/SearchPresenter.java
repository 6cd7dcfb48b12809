/*
 * Presenter contract for global search: paging more binder results, searching inside one binder,
 * and forwarding chat creation.
 */
package com.belrazo.binder.search2;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.UserBinder;

public interface SearchPresenter extends Presenter<SearchView2, Void> {
    void loadMore();

    void searchInBinder(UserBinder binder);

    void notifyCreateChat(String email, String id);


}
