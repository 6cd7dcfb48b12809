package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A stacked browser whose list can be pulled down to reload. Each opened entry pushes a level
 * titled with its name; a loaded listing shows only the entries that shouldShow accepts, and only
 * selectable entries can be checked for upload, the others open as a new level.
 */
public abstract class SwipeRefreshFragment<T> extends StackedBrowserFragment<T>
        implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_swipe_refresh_browser, container, false);
        refreshLayout = mRootView.findViewById(R.id.swipe_refresh_browser);
        refreshLayout.setOnRefreshListener(this);
        return mRootView;
    }

    @Override
    public void onRefresh() {
        onReload();
    }

    public void onReload() {
        setRefreshing(true);
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    protected void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    protected void pushTitle(String name) {
        pushFolder(name);
    }

    protected void showEntries(List<T> entries) {
        List<T> shown = new ArrayList<T>();
        if (entries != null) {
            for (T entry : entries) {
                if (shouldShow(entry)) {
                    shown.add(entry);
                }
            }
        }
        replaceItems(shown);
    }

    @Override
    protected boolean isFile(T item) {
        return isSelectable(item);
    }

    @Override
    protected boolean isSupportedFormat(T item) {
        return true;
    }

    @Override
    protected void openFolder(T item) {
        openEntry(item);
    }

    protected abstract boolean shouldShow(T item);

    protected abstract boolean isSelectable(T item);

    protected abstract void openEntry(T item);
}
