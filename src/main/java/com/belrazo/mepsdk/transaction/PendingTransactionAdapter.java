/*
 * Shows a list of BoardTransaction objects as card rows, with the most recently updated first.
 * setItems keeps the caller's list, sorts it in place by updated time and refreshes every row.
 * Each bind turns the transaction's list-view JSON into ComponentEntity objects, builds the card
 * through CardsFactory and sets the unread dot. A row tap opens the transaction detail, unless
 * setReadOnly(true) has been called.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.TransactionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PendingTransactionAdapter extends RecyclerView.Adapter<PendingTransactionAdapter.PendingViewHolder> {
    /**
     * Null until setItems is called; getItemCount then reports 0 rows.
     */
    private List<BoardTransaction> items;
    private Context context;
    /**
     * Read both when a row is bound and when it is tapped. setReadOnly does not rebind, so cards
     * that are already shown keep the interactivity they were built with.
     */
    private boolean readOnly = false;

    public PendingTransactionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Sorts in descending time order: lhs 200 and rhs 100 gives -1, so lhs comes first. Comparing
     * with > and == avoids narrowing a long difference to an int.
     */
    private final Comparator<BoardTransaction> updatedTimeComparator = new Comparator<BoardTransaction>() {
        @Override
        public int compare(BoardTransaction lhs, BoardTransaction rhs) {
            final long lhsTime = lhs.getUpdatedTime();
            final long rhsTime = rhs.getUpdatedTime();

            if (lhsTime > rhsTime) {
                return -1;
            }
            if (lhsTime == rhsTime) {
                return 0;
            }

            return 1;
        }
    };

    /**
     * Sorts the caller's own list in place, so the order the caller sees changes too; items must
     * not be null here.
     */
    private void sortItems() {
        Collections.sort(items, updatedTimeComparator);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public PendingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.mep_transaction_pending_item, parent, false);
        return new PendingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PendingViewHolder holder, int position) {
        BoardTransaction transaction = items.get(position);
        String componentsJson = transaction.getListView();
        // getAsJsonArray throws if the list-view text is not a JSON array.
        JsonArray array = new JsonParser().parse(componentsJson).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<ComponentEntity> components = new ArrayList<>();

        for (Iterator iterator = array.iterator(); iterator.hasNext();) {
            JsonElement element = (JsonElement) iterator.next();
            ComponentEntity componentEntity = gson.fromJson(element, ComponentEntity.class);
            components.add(componentEntity);
        }

        // Only the first component is checked. When its id is "BE4", its label is replaced by the
        // unread count; a count of 3 becomes the label "3".
        if(!components.isEmpty()){
            ComponentEntity statusDisplayEntity = components.get(0);
            if(statusDisplayEntity.getId().equals("BE4")){
                statusDisplayEntity.setLabel(String.valueOf(transaction.getUnreadCount()));
            }
        }

        // Cards are interactive only when the adapter is not read-only.
        View itemView = CardsFactory.createItemView(context, components, !readOnly, null);
        // The holder is recycled, so the previous card must be removed or the old and new cards
        // would stack in the same row.
        holder.cardRoot.removeAllViews();
        holder.cardRoot.addView(itemView);

        // findViewById returns null when the layout has no such view, so the dot is optional.
        if (holder.unreadDot != null) {
            holder.unreadDot.setVisibility(transaction.isAccessedBeforeCreated() ? View.VISIBLE : View.GONE);
        }

        // The listener reads the bound position back from this tag. Each bind overwrites the tag,
        // so a recycled view always points to its current row.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(readOnly)
                    return;

                int position = (int)v.getTag();
                BoardTransaction transaction = items.get(position);
                TransactionUtils.openTransactionDetail(context, transaction);
            }
        });
    }

    /**
     * The list is kept by reference and reordered by sortItems before the full refresh.
     */
    public void setItems(List<BoardTransaction> items) {
        this.items = items;
        sortItems();
        notifyDataSetChanged();
    }

    /**
     * Holds the container that each bind refills with a fresh card, and the optional unread dot.
     */
    class PendingViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout cardRoot;
        private View unreadDot;

        public PendingViewHolder(View itemView) {
            super(itemView);

            cardRoot = itemView.findViewById(R.id.layout_card_root);
            unreadDot = itemView.findViewById(R.id.view_unread);
        }
    }
}
