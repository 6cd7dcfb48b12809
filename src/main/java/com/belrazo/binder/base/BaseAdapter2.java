package com.belrazo.binder.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter that keeps every item in allItems, sorted by getComparator, and shows in items the
 * ones that match the current filter text.
 */
public abstract class BaseAdapter2<T> extends BaseAdapter {

    protected final Context mContext;
    protected final List<T> items = new ArrayList<>();
    protected final List<T> allItems = new ArrayList<>();
    protected String searchText;

    public BaseAdapter2(Context context) {
        mContext = context;
    }

    /**
     * A null comparator keeps the items in insertion order.
     */
    protected Comparator<? super T> getComparator() {
        return null;
    }

    public abstract boolean matchesFilter(T item, String filter);

    protected abstract View newView(Context context, int position, ViewGroup parent, int type);

    protected abstract void bindView(View view, Context context, int position);

    public void addItems(Collection<? extends T> newItems) {
        if (newItems == null) {
            return;
        }
        synchronized (items) {
            allItems.addAll(newItems);
            Comparator<? super T> comparator = getComparator();
            if (comparator != null) {
                Collections.sort(allItems, comparator);
            }
        }
        filter(searchText);
    }

    public void removeItem(T item) {
        synchronized (items) {
            allItems.remove(item);
            items.remove(item);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        synchronized (items) {
            allItems.clear();
            items.clear();
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void setSearchText(String searchText) {
        filter(searchText);
    }

    /**
     * An empty or null text shows every item.
     */
    protected void filter(String text) {
        searchText = text;
        synchronized (items) {
            items.clear();
            for (T item : allItems) {
                if (TextUtils.isEmpty(text) || matchesFilter(item, text)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(mContext, position, parent, getItemViewType(position));
        }
        bindView(view, mContext, position);
        return view;
    }
}
