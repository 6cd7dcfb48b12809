/*
 * Feeds a RecyclerView with a header row that shows how many filters are active, followed by one
 * row per FilterItem. Position 0 is always the header and position n maps to items.get(n - 1), so
 * the row count, view type, binding and margins all shift by one. Tapping a row's close icon hands
 * its item to FilterSelectionListener. Taking it out of the list is a separate call to removeItem.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.FilterItem;

import java.util.Iterator;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private Context context;
    private FilterSelectionListener listener;
    /**
     * Holds the caller's own list: setItems keeps the reference and removeItem edits it in place,
     * so getItems and the caller see the same instance.
     */
    private List<FilterItem> items;


    public FilterAdapter(Context context, FilterSelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<FilterItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields no rows, not even the header; otherwise there is one extra
        // row for the header, e.g. 3 filters give 4 rows.
        return (items == null || items.isEmpty()) ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // the first row is the header with the item count
        if (position == 0) {
            // onCreateViewHolder only tests for 1001, so any other type inflates the condition
            // layout.
            return 1001;
        }
        return 1002;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        if (position == 0) {
            // One holder class serves both layouts, so a view whose id is absent from the inflated
            // layout is null and is skipped.
            if (holder.countView != null) {
                holder.countView.setText(String.valueOf(items.size()));
            }
        } else {
            FilterItem item = items.get(position - 1);
            if (holder.conditionView != null) {
                holder.conditionView.setText(item.getDisplayText());
            }

            if (holder.closeView != null) {
                // The index travels in the tag, and the click listener is replaced on every bind,
                // so a recycled holder reports the item it currently shows.
                holder.closeView.setTag(position - 1);
                holder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int) view.getTag();
                        FilterItem item = items.get(position);
                        if (listener != null) {
                            listener.onConditionClick(item);
                        }
                    }
                });
            }

        }

        // Every branch sets both margins because a recycled view keeps the margins from its
        // previous position. With 3 filters, the header gets the larger start margin and rows 1
        // and 2 get a normal start margin. Row 3 (position equal to items.size()) also gets the
        // larger end margin.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            params.setMarginEnd(0);
            params.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.space_larger));
        } else if (position == items.size()) {
            params.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.space_normal));
            params.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.space_larger));
        } else {
            params.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.space_normal));
            params.setMarginEnd(0);
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1001) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_filter_header_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_filter_condition_item, parent, false);
        }
        FilterViewHolder vh = new FilterViewHolder(view);
        return vh;
    }

    public void setItems(List<FilterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * List.remove drops only the first element equal to filterItem. filterItem must be non-null,
     * since its type is read even when nothing matched.
     */
    public void removeItem(FilterItem filterItem) {
        if (items != null) {
            items.remove(filterItem);
            // removing a type 105 filter also drops the first type 104 filter
            if (filterItem.getType() == 105) {
                Iterator<FilterItem> it = items.iterator();
                while (it.hasNext()) {
                    if (it.next().getType() == 104) {
                        it.remove();
                        break;
                    }
                }
            }
        }

    }

    public interface FilterSelectionListener {
        void onConditionClick(FilterItem item);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        private TextView countView;
        private TextView conditionView;
        private ImageView closeView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            conditionView = (TextView) itemView.findViewById(R.id.tv_condition);
            closeView = (ImageView) itemView.findViewById(R.id.iv_close);
        }

    }

}
