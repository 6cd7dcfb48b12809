/*
 * Lists type names as selectable rows. In the default "single_choiceMode", a tap replaces the
 * selection with the tapped name; any other mode string makes a tap toggle that name. Every tap
 * passes the live selectedItems list to the listener and rebinds all rows. A selected row shows a
 * check icon and the branding color at 10% alpha.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionTypeAdapter extends RecyclerView.Adapter<TransactionTypeAdapter.TypeViewHolder> {
    private List<String> items;
    private Context context;
    private List<String> selectedItems = new ArrayList<>();
    private TypeSelectionListener listener;
    /**
     * Compared with TextUtils.equals, so any other value, including null, selects toggle
     * behaviour.
     */
    private String choiceMode = "single_choiceMode";

    public TransactionTypeAdapter(Context context, TypeSelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        holder.label.setText(items.get(position));
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read back from the tag that the latest bind set.
                int position = (int)v.getTag();
                if(TextUtils.equals(choiceMode, "single_choiceMode")) {
                    selectedItems.clear();
                    selectedItems.add(items.get(position));
                } else {
                    if(selectedItems.contains(items.get(position))) {
                        selectedItems.remove(items.get(position));
                    } else {
                        selectedItems.add(items.get(position));
                    }
                }

                // The listener receives the adapter's own list, not a copy, so later taps change
                // the list it holds.
                if(listener != null) {
                    listener.onSelectionChanged(selectedItems);
                }
                // A full refresh is used because in single mode the row that was selected before
                // must lose its highlight too.
                notifyDataSetChanged();
            }
        });

        // Matches by string equality, so duplicate names in items are highlighted together.
        boolean isSelected = selectedItems.contains(items.get(position));
        holder.checkIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if (isSelected) {
            holder.background.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
            holder.background.setAlpha(0.1f);
        } else {
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.background.setAlpha(1);
        }
    }

    /**
     * A null argument clears the current selection. Otherwise the caller's list itself becomes the
     * selection, so later taps modify it. No rebind or listener call follows.
     */
    public void setSelectedItems(List<String> items) {
        if (items == null) {
            if (selectedItems != null) {
                selectedItems.clear();
            }
            return;
        }

        if (selectedItems != null) {
            selectedItems = items;
        }
    }

    /**
     * Calls the listener with the now-empty list but does not rebind the rows.
     */
    public void clearSelection() {
        if (selectedItems != null) {
            selectedItems.clear();
        }
        if (listener != null) listener.onSelectionChanged(selectedItems);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.mep_transaction_type_item, parent, false);
        return new TypeViewHolder(view);
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Switching to single mode does not reduce a selection that already holds several names; the
     * next tap does.
     */
    public void setChoiceMode(String choiceMode) {
        this.choiceMode = choiceMode;
    }

    interface TypeSelectionListener {
        void onSelectionChanged(List<String> selectedItems);
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private ImageView checkIcon;
        private View background;

        public TypeViewHolder(View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.tv_type);
            checkIcon = itemView.findViewById(R.id.iv_check);
            background = itemView.findViewById(R.id.layout_bg);
        }
    }
}
