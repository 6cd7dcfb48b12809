/*
 * Shows transactions as card rows, newest update first, with an optional multi-select mode.
 * selectedItems holds the chosen transactions. In selection mode, tapping a row or its checkbox
 * toggles membership and calls SelectionListener; outside it, a row tap opens the transaction
 * detail. A transaction that TransactionActionProcessor reports as processing for its pending
 * task, found by TransactionUtils.findMyPendingTask, is disabled when bound and left out of
 * getSelectableCount and getSelectedItems. setSelectionMode, selectAll and clearSelection do not
 * refresh rows, so the caller must notify the adapter afterwards.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.ui.flow.transaction2.TransactionActionProcessor;
import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.TransactionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TransactionActionsAdapter extends RecyclerView.Adapter<TransactionActionsAdapter.ActionViewHolder> {
    private boolean selectionMode = false;
    private List<BoardTransaction> items;
    /**
     * Can still hold processing transactions; they are filtered out only when the selection is
     * read through getSelectedItems.
     */
    private List<BoardTransaction> selectedItems = new ArrayList<>();
    private Context context;
    /**
     * May be null; each notification checks for it.
     */
    private SelectionListener listener;

    public TransactionActionsAdapter(Context context, SelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Descending by updated time: 200 versus 100 returns -1, so the newer item sorts first. Using
     * comparisons avoids narrowing a long difference to an int.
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
     * Sorts in place, so the list passed to setItems is reordered; it must not be null.
     */
    private void sortItems() {
        Collections.sort(items, updatedTimeComparator);
    }

    /**
     * Copies every item, including processing ones, which getSelectedItems filters out later. It
     * neither rebinds the rows nor calls the listener.
     */
    public void selectAll() {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        selectedItems.clear();
        if (items != null) {
            selectedItems.addAll(items);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Takes effect only for rows bound after this call.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Does not call the listener or rebind the rows.
     */
    public void clearSelection() {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        selectedItems.clear();
    }

    /**
     * Counts the items that are not processing. With 5 items, 2 of them processing, it returns 3.
     */
    public int getSelectableCount() {
        if (items == null) {
            return 0;
        }
        List<BoardTransaction> selectableItems = new ArrayList<>();
        for (BoardTransaction t : items) {
            if (!TransactionActionProcessor.getInstance().isProcessing(t, TransactionUtils.findMyPendingTask(t))) {
                selectableItems.add(t);
            }
        }
        return selectableItems.size();
    }

    /**
     * Returns a new filtered list and leaves selectedItems unchanged, so a transaction counts as
     * selected again once its processing ends.
     */
    public List<BoardTransaction> getSelectedItems() {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }

        List<BoardTransaction> selectable = new ArrayList<>();
        //Remove those processing items from selected ones.
        for (BoardTransaction t : selectedItems) {
            if (!TransactionActionProcessor.getInstance().isProcessing(t, TransactionUtils.findMyPendingTask(t))) {
                selectable.add(t);
            }
        }

        return selectable;
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.mep_transaction_actions_item, parent, false);
        return new ActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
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

        // When the first component's id is "BE4", its label shows the unread count, for example
        // "3".
        if(!components.isEmpty()){
            ComponentEntity statusDisplayEntity = components.get(0);
            if(statusDisplayEntity.getId().equals("BE4")){
                statusDisplayEntity.setLabel(String.valueOf(transaction.getUnreadCount()));
            }
        }

        // Unlike the pending list, these cards are always built as interactive.
        View itemView = CardsFactory.createItemView(context, components, true, null);
        // The holder is recycled, so the old card is removed before the new one is added.
        holder.cardRoot.removeAllViews();
        holder.cardRoot.addView(itemView);

        holder.checkBox.setVisibility(selectionMode? View.VISIBLE : View.GONE);
        // The checkbox listener reads the position back from this tag.
        holder.checkBox.setTag(position);
        // Outside selection mode the row is enabled again and the checked state is left as the
        // last bind set it.
        if (selectionMode) {
            // A processing row is disabled and shown unchecked even if it is in selectedItems.
            // Because it cannot be clicked, its selection cannot change while it is processing.
            boolean isProcessing = TransactionActionProcessor.getInstance().isProcessing(transaction, TransactionUtils.findMyPendingTask(transaction));
            if (isProcessing) {
                holder.itemView.setEnabled(false);
                holder.checkBox.setEnabled(false);
                holder.checkBox.setChecked(false);
            } else {
                holder.itemView.setEnabled(true);
                holder.checkBox.setEnabled(true);
                // Membership uses BoardTransaction.equals.
                if(selectedItems.contains(transaction)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
        } else {
            holder.itemView.setEnabled(true);
        }

        // A CheckBox flips its own checked state when clicked, so only the set and the listener
        // need updating here; no rebind is needed.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                BoardTransaction transaction = items.get(position);
                if(selectedItems.contains(transaction)) {
                    selectedItems.remove(transaction);
                } else {
                    selectedItems.add(transaction);
                }

                if(listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });


        if (holder.unreadDot != null) {
            holder.unreadDot.setVisibility(transaction.isAccessedBeforeCreated() ? View.VISIBLE : View.GONE);
        }

        // Each bind replaces the row tag and the listener, so a recycled view acts on its current
        // position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                BoardTransaction transaction = items.get(position);
                if(selectionMode) {
                    if(selectedItems.contains(transaction)) {
                        selectedItems.remove(transaction);
                    } else {
                        selectedItems.add(transaction);
                    }

                    if(listener != null) {
                        listener.onSelectionChanged();
                    }
                    // Rebinds this row so its checkbox shows the new membership.
                    notifyItemChanged(position);
                } else {
                    TransactionUtils.openTransactionDetail(context, transaction);
                }
            }
        });
    }

    /**
     * Keeps the caller's list, sorts it newest first and rebinds every row. selectedItems is not
     * cleared, so earlier selections that are still equal to new items stay checked.
     */
    public void setItems(List<BoardTransaction> items) {
        this.items = items;
        sortItems();
        notifyDataSetChanged();
    }

    /**
     * Called after each toggle from a row or checkbox tap; selectAll and clearSelection do not
     * call it.
     */
    interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * Holds the selection checkbox, the container for the card and the optional unread dot.
     */
    class ActionViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private LinearLayout cardRoot;
        private View unreadDot;

        public ActionViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.checkbox);
            cardRoot = itemView.findViewById(R.id.layout_card_root);
            unreadDot = itemView.findViewById(R.id.view_unread);
        }
    }
}
