package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;

/**
 * What a pager shows: the binder, the page opened first, the folder, flow, todo or transaction the
 * pages come from, and how they are sorted (sortType -1 keeps the list's order, sortOrder 0 is
 * ascending).
 */
public class PageSortOptions {
    private Binder2 binder;
    private EntityBase openedPage;
    private EntityBase folder;
    private EntityBase flow;
    private EntityBase todo;
    private EntityBase transaction;
    private int sortType = -1;
    private int sortOrder;

    public Binder2 getBinder() {
        return binder;
    }

    public void setBinder(Binder2 binder) {
        this.binder = binder;
    }

    public EntityBase getOpenedPage() {
        return openedPage;
    }

    public void setOpenedPage(EntityBase openedPage) {
        this.openedPage = openedPage;
    }

    public EntityBase getFolder() {
        return folder;
    }

    public void setFolder(EntityBase folder) {
        this.folder = folder;
    }

    public EntityBase getFlow() {
        return flow;
    }

    public void setFlow(EntityBase flow) {
        this.flow = flow;
    }

    public EntityBase getTodo() {
        return todo;
    }

    public void setTodo(EntityBase todo) {
        this.todo = todo;
    }

    public EntityBase getTransaction() {
        return transaction;
    }

    public void setTransaction(EntityBase transaction) {
        this.transaction = transaction;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
