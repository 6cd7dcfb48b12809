/*
 * Contract for a presenter that drives an ItemsView: it loads User2 items asynchronously through a
 * Callback, switches editing, refreshing and selection modes, and selects or updates items by id
 * or ContactFilter.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.User2;

import java.util.List;

public interface ItemsPresenter extends Presenter<ItemsView, Void> {
    void setEditable(boolean editable);

    void setRefreshing(boolean refreshing);

    void setSelectionMode(boolean selectionMode);

    void selectItemById(String id, boolean select);

    void selectItem(ContactFilter item, boolean select);

    void loadItems(boolean refresh, Callback<List<? extends User2>> callback);

    void updateItemById(String itemsId, boolean loadMore, ContactFilter item);

    void showProgress();

    void showError();

    /**
     * Listener told, as an int, which index entry was chosen.
     */
    interface IndexListener {
        void onIndexSelected(int filter);
    }
}
