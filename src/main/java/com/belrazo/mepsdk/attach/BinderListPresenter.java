/*
 * Presenter for a binder list that can be filtered by keyword.
 */
package com.belrazo.mepsdk.attach;

import com.belrazo.binder.base.Presenter;

public interface BinderListPresenter extends Presenter<BinderListView, Void> {

    public void filterByKeyword(String keyword);

}
