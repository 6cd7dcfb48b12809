package com.belrazo.binder.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
* ListAdapter that manages a ListView backed by an object list of items
* Note: clients of this class must ensure that methods on this Adapter
* are called on the UI thread. This is because notifyDataSetChanged()
* eventually results in calls to registered Observers, which in turn
* result in changes to Views.
*/
public abstract class ViewItemAdapter<T> extends BaseAdapter {
    private Context context;
    private int dropDownResId;
    private int inflateResId;
    protected final Object lock = new Object();
    /**
     * Backs getCount, getItem and indexOf; mutators only touch it while tempItems is null.
     */
    protected List<T> items;
    /**
     * While non-null, edits are staged here instead of items, so the visible count and positions
     * do not change until items is swapped or refilled.
     */
    protected ArrayList<T> tempItems;
    /**
     * Cleared by setNotifyOnChange(false) for one batch only; notifyDataSetChanged sets it back to
     * true.
     */
    private boolean notifyOnChange = true;

    public ViewItemAdapter(Context context) {
        // Resource id 0 is passed to createView for both normal and drop-down rows, so subclasses
        // must inflate their own layout rather than rely on resId.
        initAdapter(context, 0, new ArrayList<T>());
    }

    public void addItem(T object) {
        synchronized (lock) {
            // The lock guards only the choice of list and the edit; notification happens outside
            // it, on the UI thread.
            if (tempItems != null) {
                tempItems.add(object);
            } else {
                items.add(object);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public Context getContext2() {
        return context;
    }

    public void removeItem(T object) {
        synchronized (lock) {
            if (tempItems != null) {
                tempItems.remove(object);
            } else {
                items.remove(object);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return obtainView(position, convertView, parent, dropDownResId);
    }

    @Override
    public T getItem(int position) {
        // Positions past the end yield null instead of throwing; negative positions still reach
        // List.get and throw.
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes after an insert, removal or sort before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return obtainView(position, convertView, parent, inflateResId);
    }

    /**
     * Binds the item at the given position to the view.
     */
    protected abstract void bindView(View view, Context context, int pos);

    /**
     * Also resets the notify-on-change flag to true.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Reset after the super call, so a batch started with setNotifyOnChange(false) ends at the
        // first notify.
        notifyOnChange = true;
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    /**
     * Adds all items of the collection.
     */
    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            if (tempItems != null) {
                tempItems.addAll(collection);
            } else {
                items.addAll(collection);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void insertItem(T object, int index) {
        synchronized (lock) {
            if (tempItems != null) {
                // Index must lie in 0..size of the list being edited, which is tempItems when set,
                // else List.add throws.
                tempItems.add(index, object);
            } else {
                items.add(index, object);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        synchronized (lock) {
            if (tempItems != null) {
                tempItems.clear();
            } else {
                items.clear();
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void sortItems(Comparator<? super T> comparator) {
        synchronized (lock) {
            if (tempItems != null) {
                Collections.sort(tempItems, comparator);
            } else {
                Collections.sort(items, comparator);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Control whether methods that change the list ({@link #addItem},
     * {@link #removeItem}, {@link #insertItem}, {@link #sortItems}) automatically
     * call {@link #notifyDataSetChanged}.  If set to false, caller must
     * manually call notifyDataSetChanged() to have the changes reflected in the
     * attached view.
     *
     * The default is true, and calling notifyDataSetChanged()
     * resets the flag to true.
     *
     * @param notifyOnChange if true, modifications to the list will
     *                       automatically call {@link #notifyDataSetChanged}
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    private void initAdapter(Context context, int textViewResourceId, List<T> objects) {
        this.context = context;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.inflateResId = this.dropDownResId = textViewResourceId;
        items = objects;
    }

    /**
     * Reuses or creates the view for the position and binds the item to it.
     */
    private View obtainView(int position, View convertView, ViewGroup parent, int resId) {
        View view;
        // Only a missing convertView triggers creation; recycled views are rebound in place, so
        // bindView must reset every field it may have set before.
        if (convertView == null) {
            view = createView(context, position, parent, resId);
        } else {
            view = convertView;
        }
        bindView(view, context, position);
        return view;
    }

    /**
     * The subclass is supposed to create the view here.
     *
     * @param context the current context.
     * @param position the item position of the view being created.
     * @param parent the parent view group of the new view.
     * @param resId the resource id used to inflate the new view.
     * @return the newly created view.
     */
    protected abstract View createView(Context context, int position, ViewGroup parent, int resId);
}
