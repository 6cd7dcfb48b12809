/*
 * Feeds a RecyclerView with transactions plus one trailing footer row. setItems sorts the given
 * list so the most recently updated comes first, then refreshes. getItemCount, getItemViewType and
 * onCreateViewHolder agree that the row after the last transaction is the footer (type 1000) and
 * every other row is a card (type 1001). onBindViewHolder fills only card rows: it builds each
 * card's view through CardsFactory from the transaction's list-view type and opens the detail
 * screen on tap. The showEmpty flag both drops the footer when there are no items and shows the
 * arrow on each card.
 */
package com.belrazo.mepsdk.transaction.closed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.cards.CardsFactory;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.TransactionUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClosedTransactionsAdapter extends RecyclerView.Adapter<ClosedTransactionsAdapter.ClosedTransactionViewHolder> {
    private boolean showEmpty = false;
    private List<BoardTransaction> items;
    private Context context;
    /**
     * Sorts by updated time, largest first, so times 5 and 9 come out as 9, 5; comparing with
     * relational operators instead of subtracting avoids long-to-int overflow.
     */
    private final Comparator<BoardTransaction> updatedTimeComparator = new Comparator<BoardTransaction>() {
        @Override
        public int compare(BoardTransaction lhs, BoardTransaction rhs) {
            long lt = lhs.getUpdatedTime();
            long rt = rhs.getUpdatedTime();

            if (lt > rt) {
                return -1;
            } else if (lt == rt) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    public ClosedTransactionsAdapter(Context ctxt) {
        context = ctxt;
    }

    public ClosedTransactionsAdapter(Context ctxt, boolean show) {
        context = ctxt;
        showEmpty = show;
    }

    public void setItems(List<BoardTransaction> transactions) {
        this.items = transactions;

        // Collections.sort reorders the list in place, so the caller's own list passed to setItems
        // ends up reordered too.
        sortItems();

        notifyDataSetChanged();
    }

    private void sortItems() {
        Collections.sort(this.items, updatedTimeComparator);
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 1 row (the footer alone), or 0 when showEmpty is set; three
        // items give 4 rows, with the footer at position 3.
        if (this.items == null || this.items.isEmpty()) {
            return showEmpty ? 0: 1;
        } else {
            return this.items.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position after the last transaction holds the footer.
        if (items == null || position == items.size()) {
            // With null items every position is a footer, which matches the single footer row
            // counted for a null list.
            return 1000;
        } else {
            return 1001;
        }
    }

    @Override
    public void onBindViewHolder(ClosedTransactionViewHolder holder, int position) {
        // The footer sits at position items.size(), so this check skips it and the footer is never
        // bound to data.
        if (items != null && position < items.size()) {
            final BoardTransaction transaction = items.get(position);

            String type = transaction.getListView();
            View itemView = CardsFactory.createItemView(context, type, true, null);
            // Holders are recycled, so the previous card view is removed before the new one is
            // added; without this, cards would stack inside one row.
            holder.cardLayout.removeAllViews();

            holder.cardLayout.addView(itemView, 0);
            holder.arrowView.setVisibility(showEmpty? View.VISIBLE: View.GONE);

            // The listener captures this position's transaction, and a later rebind of the holder
            // replaces it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TransactionUtils.openTransactionDetail(context, transaction);
                }
            });
        }
    }

    @Override
    public ClosedTransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View span;

        if (viewType == 1001) {
            span = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mep_transaction_closed_item, parent, false);
        } else {
            span = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mep_transaction_list_footer, parent, false);
        }

        return new ClosedTransactionViewHolder(span);
    }

    class ClosedTransactionViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardLayout;
        ImageView arrowView;

        /**
         * findViewById returns null when the inflated layout lacks an id, so on a footer without
         * these ids the fields stay null; binding reads them only for card rows.
         */
        public ClosedTransactionViewHolder(View itemView) {
            super(itemView);

            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
            cardLayout = (LinearLayout) itemView.findViewById(R.id.layout_card);
        }
    }
}
