package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BoardTransaction;

/**
 * Wraps a transaction by object id (id) and item id (title).
 */
public class TransactionVO extends EntityVO {

    public void setTransaction(BoardTransaction transaction) {
        setId(transaction.getObjectId());
        setTitle(transaction.getId());
    }

}
