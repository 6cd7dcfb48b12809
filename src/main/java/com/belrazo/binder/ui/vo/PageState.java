/*
 * Tracks paging for a list: current index, total, page size, the loaded string items and the last
 * update time. getPageSize and getItems guard their fields, so callers get a size of at least 1
 * and a non-null list.
 */
package com.belrazo.binder.ui.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PageState {
    private int index;
    private int total;
    private int pageSize;
    private List<String> items;

    private Date lastUpdated;

    public PageState() {
        this.items = new ArrayList<String>();
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    /**
     * A stored size of zero or below reads as 1; a fresh PageState with pageSize 0 reports 1.
     */
    public int getPageSize() {
        int size = pageSize;
        if (size <= 0) {
            size = 1;
        }
        return size;
    }

    public List<String> getItems() {
        if (items == null) {
            items = new ArrayList<String>();
        }
        return items;
    }

    public void setLastUpdated(Date date) {
        this.lastUpdated = date;
    }

    public Date getLastUpdated(){
        return lastUpdated;
    }

    public int getIndex() {
        return index;
    }

    public PageState(int count, int index) {
        this.total = count;
        this.index = index;
        this.items = new ArrayList<>();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Clears the items list in place, so a list passed to setItems is emptied too; index, total
     * and lastUpdated are kept.
     */
    public void reset(){
        this.pageSize = 1;
        if (null != this.items) {
            this.items.clear();
        }
    }

}
