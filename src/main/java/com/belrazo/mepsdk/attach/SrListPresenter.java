/*
 * Sorts the items of a SharedBoardList into an open list and a closed list by their status code,
 * and keeps both lists current through the list's create, update and delete callbacks. After each
 * change it passes the list for the current tab, together with both sizes, to the attached view.
 * bindModel must run before attachView, or refresh finds no source and nothing is shown. Callbacks
 * that arrive while no view is attached still update the lists but push nothing.
 */
package com.belrazo.mepsdk.attach;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.core.ListListener;
import com.belrazo.core.SharedBoardList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SrListPresenter implements BinderListPresenter, ListListener<UserBinder> {

    // status current selected.
    private String currentTab = "sr_status_open_tag";
    /**
     * The view is given these lists themselves, not copies.
     */
    private List<UserBinder> openItems = new ArrayList<>();
    private List<UserBinder> closedItems = new ArrayList<>();

    private SharedBoardList source;
    private BinderListView view;

    @Override
    public void bindModel(Void arg) {
        source = new SharedBoardList(SdkHolder.getSdk());
        source.addListener(this);
    }

    @Override
    public void detachView() {
        // With no view attached, later callbacks only update the lists.
        view = null;
    }

    @Override
    public void attachView(BinderListView view) {
        this.view = view;
        refresh();
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void filterByKeyword(String tab) {
        currentTab = tab;

        if (view != null) {
            // This only re-sends the lists already sorted and does not read from the source again;
            // any tag other than the open tag shows the closed list.
            view.onBindersLoaded("sr_status_open_tag".equals(tab) ? openItems : closedItems, openItems.size(), closedItems.size());
        }
    }

    private void classify(UserBinder item) {
        // Status 10 or 20 counts as open, and 30 or 40 as closed. An item with any other status,
        // such as 50, goes into neither list and is left out of both counts.
        if (item.getAcdSrStatus() == 10L || item.getAcdSrStatus() == 20L) {
            openItems.add(item);
        } else if (item.getAcdSrStatus() == 30L || item.getAcdSrStatus() == 40L) {
            closedItems.add(item);
        }
    }

    /**
     * Rebuilds both lists from scratch, so it is safe to call more than once. A null item list
     * leaves both lists empty and the view gets two zero counts.
     */
    private void refresh() {
        if (source != null) {
            List<UserBinder> items = source.getItems();

            openItems.clear();
            closedItems.clear();
            if (items != null) {
                for (UserBinder item : items) {
                    classify(item);
                }
            }

            if (view != null) {
                view.onBindersLoaded("sr_status_open_tag".equals(currentTab) ? openItems : closedItems, openItems.size(), closedItems.size());
            }
        }
    }

    @Override
    public void onItemsCreated(Collection<UserBinder> items) {
        // New items are appended in callback order without checking for duplicates.
        for (UserBinder item: items) {
            classify(item);
        }

        if (view != null) {
            view.onBindersLoaded("sr_status_open_tag".equals(currentTab) ? openItems : closedItems, openItems.size(), closedItems.size());
        }
    }

    @Override
    public void onItemsUpdated(Collection<UserBinder> items) {

        // Removing and then sorting again moves an item when its status changes. For example, an
        // item going from 20 to 30 leaves the open list and joins the closed list, so the open
        // count drops by 1 and the closed count rises by 1.
        for (UserBinder item: items) {
            if (openItems.contains(item)) {
                openItems.remove(item);
            } else if (closedItems.contains(item)) {
                closedItems.remove(item);
            }

            classify(item);
        }

        if (view != null) {
            view.onBindersLoaded("sr_status_open_tag".equals(currentTab) ? openItems : closedItems, openItems.size(), closedItems.size());
        }
    }

    @Override
    public void onItemsDeleted(Collection<UserBinder> items) {

        // Matching relies on UserBinder equality. Deleted items are only removed and are not
        // sorted again.
        for (UserBinder item: items) {
            if (openItems.contains(item)) {
                openItems.remove(item);
            } else if (closedItems.contains(item)) {
                closedItems.remove(item);
            }
        }

        if (view != null) {
            view.onBindersLoaded("sr_status_open_tag".equals(currentTab) ? openItems : closedItems, openItems.size(), closedItems.size());
        }
    }
}
