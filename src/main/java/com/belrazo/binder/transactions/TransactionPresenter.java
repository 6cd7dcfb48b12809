/*
 * Presenter bound to a binder id string that also fetches the action flow for one task.
 */
package com.belrazo.binder.transactions;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.service.Callback;

public interface TransactionPresenter extends Presenter<TransactionListView, String> {
    void fetchFlow(Task2 task, Callback<ActionItem2> callback);
}
