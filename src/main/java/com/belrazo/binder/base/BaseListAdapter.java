package com.belrazo.binder.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter over a list of items that subclasses create and bind views for. A filtering
 * subclass keeps the unfiltered items in allItems and filters on searchText.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter implements Filterable {

    protected final Object lock = new Object();
    protected Context context;
    protected List<T> items = new ArrayList<>();
    protected List<T> allItems;
    protected CharSequence searchText;
    private T parentItem;
    private String title;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public void bind(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public T getParentItem() {
        return parentItem;
    }

    public void setParentItem(T parentItem) {
        this.parentItem = parentItem;
    }

    public void add(T item) {
        synchronized (lock) {
            if (allItems != null) {
                allItems.add(item);
            } else {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void addItems(Collection<? extends T> newItems) {
        if (newItems == null) {
            return;
        }
        synchronized (lock) {
            if (allItems != null) {
                allItems.addAll(newItems);
            } else {
                items.addAll(newItems);
            }
        }
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> newItems) {
        addItems(newItems);
    }

    public void clearItems() {
        synchronized (lock) {
            if (allItems != null) {
                allItems.clear();
            }
            items.clear();
        }
    }

    public void clear() {
        clearItems();
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    protected void sortItems(Comparator<? super T> comparator) {
        synchronized (lock) {
            if (allItems != null) {
                Collections.sort(allItems, comparator);
            }
            Collections.sort(items, comparator);
        }
        notifyDataSetChanged();
    }

    public void setSearchText(CharSequence text) {
        searchText = text;
    }

    public void applyFilter() {
        getFilter().filter(searchText);
    }

    /**
     * Subclasses that filter return their own Filter; the default keeps every item.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                synchronized (lock) {
                    List<T> list = new ArrayList<>(allItems != null ? allItems : items);
                    results.values = list;
                    results.count = list.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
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
            view = newView(context, position, parent, getItemViewType(position));
        }
        bindView(view, context, position);
        return view;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int viewType);

    protected abstract void bindView(View view, Context context, int position);
}
