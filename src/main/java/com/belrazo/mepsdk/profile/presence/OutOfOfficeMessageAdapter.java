/*
 * RecyclerView adapter for a single-choice list of out-of-office messages. It keeps its own copy
 * of the items and the selected position. Each row shows a radio button for the selection and, for
 * messages whose index is not 0, an action menu whose edit and delete choices go to the
 * OutOfOfficeListener. Tapping a row's left group moves the selection and reports the old and new
 * positions to the listener. Each setItems call also reports them, after trying to keep the
 * previous selection by matching title and content.
 */
package com.belrazo.mepsdk.profile.presence;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

class OutOfOfficeMessageAdapter extends RecyclerView.Adapter<OutOfOfficeMessageAdapter.OutOfOfficeViewHolder> {

    /**
     * Adapter-owned list; setItems replaces its contents instead of keeping the caller's list
     * object.
     */
    private final List<PresenceMessage> items = new ArrayList<>();

    private final OutOfOfficeListener listener;

    /**
     * Selected row. It is NO_POSITION until the first setItems, which sets it and clamps it into
     * range.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    OutOfOfficeMessageAdapter(OutOfOfficeListener listener) {
        this.listener = listener;
    }

    /**
     * Precondition: a non-empty list has been set. Otherwise selectedPosition is not a valid index
     * and get throws.
     */
    PresenceMessage getSelectedMessage() {
        return items.get(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public OutOfOfficeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.mep_presence_edit_ooo_message_item, parent, false);
        return new OutOfOfficeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OutOfOfficeViewHolder holder, int position) {
        final PresenceMessage message = items.get(position);
        // The first row hides its top border, so no separator is drawn above the list.
        holder.topBorder.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.radioButton.setChecked(position == selectedPosition);
        holder.titleView.setText(message.title);
        holder.contentView.setText(message.content);
        // Messages with index 0 get no action menu.
        holder.actionView.setVisibility(message.index != 0 ? View.VISIBLE : View.GONE);
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu actionMenu = new PopupMenu(v.getContext(), v);
                actionMenu.getMenuInflater().inflate(R.menu.menu_presence_customized_message_actions, actionMenu.getMenu());
                // Rows that reach this point have a non-zero index. Those with a positive index
                // (isCustom) keep Edit but hide Delete; negative-index rows show both.
                if (message.isCustom()) {
                    actionMenu.getMenu().findItem(R.id.ooo_msg_delete).setVisible(false);
                }
                actionMenu.show();
                actionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.ooo_msg_edit) {
                            listener.onEditMessage(message);
                        } else if (itemId == R.id.ooo_msg_delete) {
                            listener.onDeleteMessage(message);
                        }
                        return true;
                    }
                });
            }
        });
        holder.leftGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, because the position passed to
                // onBindViewHolder goes stale when rows move.
                int p = holder.getAdapterPosition();
                if (selectedPosition == p) {
                    return;
                }
                int oldIndex = selectedPosition;
                selectedPosition = p;
                // Only the old and new rows rebind, which updates their radio buttons without
                // redrawing the whole list.
                notifyItemChanged(oldIndex);
                notifyItemChanged(selectedPosition);

                if (listener != null) {
                    listener.onSelectionChanged(oldIndex, selectedPosition);
                }
            }
        });
    }

    /**
     * An explicit position of 0 or more wins. Otherwise the previously selected message is looked
     * up by title and content in the new list, and the first row is chosen when nothing was
     * selected before. If the old message is not found, the old index is kept and only clamped.
     * The final clamp keeps the result in range: position 5 with three items becomes 2, and an
     * empty list leaves -1.
     */
    void setItems(List<PresenceMessage> items, int position) {
        int oldIndex = selectedPosition;
        PresenceMessage selected = null;
        if (oldIndex >= 0) {
            selected = this.items.get(oldIndex);
        }
        this.items.clear();
        this.items.addAll(items);
        if (position >= 0) {
            this.selectedPosition = position;
        } else if (selected != null) {
            int p = 0;
            for (PresenceMessage item : items) {
                // PresenceMessage does not override equals, so texts are compared instead; this
                // lets a rebuilt object with the same title and content stay selected.
                if (item.title.equals(selected.title) && item.content.equals(selected.content)) {
                    selectedPosition = p;
                    break;
                }
                p++;
            }
        } else {
            this.selectedPosition = 0;
        }
        if (this.selectedPosition < 0) {
            this.selectedPosition = 0;
        } else if (selectedPosition >= items.size()) {
            this.selectedPosition = items.size() - 1;
        }
        notifyDataSetChanged();

        // The listener is told even when the index did not change, and also on the first call,
        // when oldIndex is NO_POSITION.
        if (listener != null) {
            listener.onSelectionChanged(oldIndex, selectedPosition);
        }
    }

    interface OutOfOfficeListener {
        void onEditMessage(PresenceMessage message);
        void onDeleteMessage(PresenceMessage message);
        void onSelectionChanged(int oldIndex, int newIndex);
    }

    class OutOfOfficeViewHolder extends RecyclerView.ViewHolder {
        private View topBorder;
        private View leftGroup;
        private RadioButton radioButton;
        private TextView titleView;
        private TextView contentView;
        private ImageView actionView;

        public OutOfOfficeViewHolder(View view) {
            super(view);
            topBorder = view.findViewById(R.id.ooo_msg_top_border);
            leftGroup = view.findViewById(R.id.ooo_msg_left_group);
            radioButton = view.findViewById(R.id.ooo_msg_radio_button);
            titleView = view.findViewById(R.id.ooo_msg_title);
            contentView = view.findViewById(R.id.ooo_msg_content);
            actionView = view.findViewById(R.id.ooo_msg_action);
        }
    }
}
