/*
 * Callbacks the presenter uses to replace the whole task list or to pass on added, updated and
 * removed batches.
 */
package com.belrazo.binder.transactions;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Task2;

import java.util.List;

public interface TransactionListView extends BaseView {
    void onItemsAdded(List<Task2> items);
    void onItemsUpdated(List<Task2> items);
    void onItemsRemoved(List<Task2> items);
    void setListItems(List<Task2> items);
}
