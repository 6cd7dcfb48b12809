package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Task2;

/**
 * Wraps a transaction by object id (id) and item id (title).
 */
public class TransactionVO extends EntityVO {

    public void setTransaction(Task2 transaction) {
        setId(transaction.getObjectId());
        setTitle(transaction.getId());
    }

    public Task2 getTransaction() {
        return Task2.create(getId(), getTitle());
    }
}
