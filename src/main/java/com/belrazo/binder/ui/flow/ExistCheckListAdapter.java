/*
 * Lists existing checklists with their names and sub-task counts, and reports a tapped one to
 * OnItemSelectListener. Although declared over T, every element is cast to Project when matched,
 * bound or clicked, so only Project lists work. setFilterText stores a prefix and applyFilter
 * starts a Filter pass: performFiltering builds a case-insensitive name-prefix match off the UI
 * thread, and publishResults swaps the shown list and notifies. The first pass snapshots the
 * current list into originalItems and later passes filter from that snapshot, so an empty prefix
 * restores the full list.
 */
package com.belrazo.binder.ui.flow;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Project;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.widget.ClickableViewHolder;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExistCheckListAdapter<T> extends RecyclerView.Adapter<ClickableViewHolder> {
    public interface OnItemSelectListener {
        void onItemSelected(Project project);
    }

    private List<T> items;
    private OnItemSelectListener listener;

    /**
     * Guards the copies of items and originalItems made on the filter's worker thread.
     */
    protected final Object lock = new Object();

    /**
     * Full list captured by the first filter pass; null until then.
     */
    private List<T> originalItems;
    protected Filter filter;
    protected CharSequence filterText;

    public ExistCheckListAdapter(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Created on first use and reused, so every pass shares one Filter and its queue.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new ListFilter();
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        // nothing listed until setItems brings the checklists
        return items == null ? 0 : items.size();
    }

    /**
     * Starts an asynchronous pass with the stored filterText; the shown list only changes when
     * publishResults runs on the UI thread.
     */
    public void applyFilter() {
        Filter myFilter = getFilter();
        if (myFilter != null) {
            myFilter.filter(filterText);
        }
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_exist_check_list, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Replaces the shown list without notifying; once originalItems exists, filtering still starts
     * from that snapshot.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setFilterText(String text) {
        filterText = text;
    }


    /**
     * An empty prefix matches everything. Otherwise the project name, lowercased with
     * Locale.ENGLISH so the result does not vary with the device locale, must start with the
     * lowercased prefix. For example "Pl" matches "plan A" but not "A plan".
     */
    protected boolean matches(T value) {
        if (TextUtils.isEmpty(filterText)) {
            return true;
        }
        if (TextUtils.isEmpty(value.toString())) {
            return false;
        }
        return (((Project) value).getName()).toString().toLowerCase(Locale.ENGLISH).startsWith(filterText.toString().toLowerCase(Locale.ENGLISH));
    }

    private class ListFilter extends Filter {
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Only the first pass copies items; every later pass reuses that copy.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<T>(items);
                }
            }

            // A null or empty prefix yields a fresh copy of the whole snapshot.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;
                synchronized (lock) {
                    list = new ArrayList<T>(originalItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<T> values;
                synchronized (lock) {
                    values = new ArrayList<T>(originalItems);
                }

                final int count = values.size();
                final ArrayList<T> newValues = new ArrayList<T>();

                for (int i = 0; i < count; i++) {
                    final T value = values.get(i);
                    value.toString();
                    if (matches(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Shows the pass's own list, so the snapshot in originalItems is never the list handed
            // to the view.
            items = (List<T>) results.values;
            notifyDataSetChanged();
        }
    }

    class ItemHolder extends ClickableViewHolder {

        private TextView nameView;
        private TextView countView;

        public ItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_checklist_name);
            countView = (TextView) itemView.findViewById(R.id.tv_sub_task_count);
        }

        @Override
        public void bind(int position) {
            Project project = (Project) items.get(position);
            if (project == null)
                return;

            if (nameView != null)
                nameView.setText(project.getName());
            // The task count is both the plural quantity and the format argument; 3 tasks selects
            // the form for 3 and fills in 3.
            if (countView != null)
                countView.setText(
                        BinderSdkController.getQuantityString2(
                                R.plurals.x_subtasks,
                                project.getTasks().size(),
                                new Object[]{project.getTasks().size()}));
        }

        @Override
        public void onItemClick(View v, int position) {
            // Reads from the current, possibly filtered, list, so the position maps to the project
            // shown on screen.
            if (listener != null) {
                listener.onItemSelected((Project)items.get(position));
            }
        }
    }
}
