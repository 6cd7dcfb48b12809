// Stand-in for the DragRecyclerView library's adapter (not served): holds the items, moves one
// when it is dragged to another place and removes one when it is swiped away, telling the listener.
// b(enabled) = long-press drag, a(enabled) = drag handle, c(enabled) = swipe; c() = the items.
package com.wonshinhyo.dragrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class a_2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    private final List<T> items;
    private g_2 listener;
    boolean longPressDragEnabled;
    boolean handleDragEnabled;
    boolean swipeEnabled;

    public a_2(Context context, List<T> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<T>();
    }

    public List<T> c() {
        return items;
    }

    public void a(g_2 listener) {
        this.listener = listener;
    }

    public void b(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    public void a(boolean enabled) {
        handleDragEnabled = enabled;
    }

    public void c(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void move(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
        if (listener != null) {
            listener.a(from, to);
        }
    }

    void swipe(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        if (listener != null) {
            listener.b(position);
        }
    }
}
