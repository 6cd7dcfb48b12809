/*
 * RecyclerView adapter that lists recent search queries as one text row each and reports a tapped
 * query to the OnHistoryClickListener given at construction. setHistory swaps in a new list and
 * redraws all rows.
 */
package com.belrazo.mepsdk.transaction.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryViewHolder> {

    /**
     * Null until setHistory is called; until then the adapter reports zero rows.
     */
    private List<String> history;
    private OnHistoryClickListener listener;

    interface OnHistoryClickListener {
        void onHistoryClick(String query);
    }

    public SearchHistoryAdapter(Context context, OnHistoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return history != null ? history.size() : 0;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {

        final String query = history.get(position);

        holder.titleView.setText(query);

        // The query is stored on the row view and read back at click time, so a recycled row
        // reports the query it currently shows.
        holder.itemView.setTag(query);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = (String) v.getTag();
                // With a null listener, taps do nothing.
                if (SearchHistoryAdapter.this.listener != null) {
                    SearchHistoryAdapter.this.listener.onHistoryClick(query);
                }
            }
        });

    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with the parent's context and not attached, because RecyclerView attaches rows
        // itself.
        View view = inflater.inflate(R.layout.mep_transaction_search_history_item, parent, false);
        return new HistoryViewHolder(view);
    }

    public void setHistory(List<String> history) {
        this.history = history;
        // Refreshes every row, since no per-item changes are computed.
        this.notifyDataSetChanged();
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            // Caches the title view so binding does not look it up again.
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }

    }

}
