/*
 * View-side contract for a list of User2 items, to which a presenter pushes whole lists,
 * replacements, incremental additions or removals, single items and the current selection.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.User2;

import java.util.List;

public interface ItemsView extends BaseView {
    void setListItems(List<? extends User2> items);

    /**
     * Receives the outgoing and incoming lists together in one call.
     */
    void replaceItems(List<? extends User2> oldItems, List<? extends User2> newItems);

    void updateItems(List<User2> items);

    void removeItems(List<? extends User2> items);

    void appendItems(List<? extends User2> items);

    void insertItems(List<? extends User2> items);

    void addItems(List<? extends User2> items);

    void showNewItems(List<User2> items);

    void showItem(User2 item);

    void setSelectedItems(List<User2> items);
}
