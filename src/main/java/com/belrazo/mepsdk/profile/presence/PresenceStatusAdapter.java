/*
 * RecyclerView adapter that lists presence status messages with a radio selection driven by the
 * user's current presence, not by clicks. setItems and setCurrentPresence both recompute the
 * selected row with updateSelection and then rebind every row. A row click only reports
 * onSelectMessage, so the checked radio moves once the caller passes the new presence back through
 * setCurrentPresence. Rows are dimmed and cannot be clicked when the current presence is not
 * selectable, and rows with a negative index show an edit and delete menu.
 */
package com.belrazo.mepsdk.profile.presence;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrazo.binder.service.PresenceManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXPresenceImageView;

import java.util.ArrayList;
import java.util.List;

class PresenceStatusAdapter extends RecyclerView.Adapter<PresenceStatusAdapter.PresenceStatusViewHolder> {

    private final List<PresenceMessage> items = new ArrayList<>();

    private final PresenceStatusListener listener;

    /**
     * Latest presence supplied by setCurrentPresence; null until the first call, which leaves
     * nothing selected.
     */
    private PresenceManager.PresenceData currentPresence;

    private int selectedPosition = RecyclerView.NO_POSITION;

    PresenceStatusAdapter(PresenceStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the selection when the presence is unknown or reports isBusy. Otherwise it keeps the
     * current row if that row still matches; if not, it picks the first matching row, or
     * NO_POSITION when no row matches.
     */
    private void updateSelection() {
        if (currentPresence == null) {
            selectedPosition = RecyclerView.NO_POSITION;
        } else if (currentPresence.isBusy()) {
            selectedPosition = RecyclerView.NO_POSITION;
        } else {
            if (selectedPosition >= 0 && selectedPosition < items.size() && matchesCurrent(items.get(selectedPosition))) {
                return;
            }
            selectedPosition = RecyclerView.NO_POSITION;
            int p = 0;
            for (PresenceMessage item : items) {
                if (matchesCurrent(item)) {
                    selectedPosition = p;
                    break;
                }
                p++;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rows can be chosen only when the presence is known, not busy, and not an uncustomized status
     * 200. For example, status 200 with customized false returns false, while status 200 with
     * customized true returns true.
     */
    private static boolean isSelectable(PresenceManager.PresenceData presenceData) {
        if (presenceData == null) {
            return false;
        } else if (presenceData.isBusy()) {
            return false;
        } else if (presenceData.status == 200 && !presenceData.customized) {
            return false;
        }
        return true;
    }

    @Override
    public void onBindViewHolder(final PresenceStatusViewHolder holder, int position) {
        final PresenceMessage message = items.get(position);
        final boolean selectable = isSelectable(currentPresence);
        holder.radioButton.setChecked(selectedPosition == position);
        holder.radioButton.setEnabled(isSelectable(currentPresence));
        holder.iconView.setStatus(message.status);
        // 0xFF is fully opaque; 51 out of 255 gives the dimmed rows 20 percent opacity.
        holder.iconView.setAlpha(selectable ? 0xFF : 51);
        // Rows without content show one title line. Rows with content show the title and the
        // quoted content in two separate views.
        if (TextUtils.isEmpty(message.content)) {
            holder.titleOnly.setVisibility(View.VISIBLE);
            holder.titleOnly.setText(message.title);
            holder.titleOnly.setTextColor(BinderSdkController.getColor2(selectable ? R.color.mxGrey90 : R.color.mxGrey20));
            holder.titleView.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(message.title);
            holder.titleView.setTextColor(BinderSdkController.getColor2(selectable ? R.color.mxGrey90 : R.color.mxGrey20));
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(BinderSdkController.getFormattedString(R.string.double_quotation, message.content));
            holder.messageView.setTextColor(BinderSdkController.getColor2(selectable ? R.color.mxGrey60 : R.color.mxGrey20));
            holder.titleOnly.setVisibility(View.GONE);
        }
        // When the row is not selectable, a null listener leaves the left group without a click
        // handler.
        holder.leftGroup.setOnClickListener(selectable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the row that is already selected does nothing.
                if (holder.getAdapterPosition() != selectedPosition) {
                    listener.onSelectMessage(message);
                }
            }
        } : null);
        // The action menu appears only for messages with isCustom false, that is, with a negative
        // index.
        holder.actionView.setVisibility(message.isCustom() ? View.GONE : View.VISIBLE);
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu actionMenu = new PopupMenu(v.getContext(), v);
                actionMenu.getMenuInflater().inflate(R.menu.menu_presence_customized_message_actions, actionMenu.getMenu());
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
    }

    @Override
    public PresenceStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.mep_presence_edit_status_item, parent, false);
        PresenceStatusViewHolder holder = new PresenceStatusViewHolder(view);
        // Holders are marked not recyclable, so RecyclerView does not return them to its pool for
        // reuse.
        holder.setIsRecyclable(false);
        return holder;
    }

    void setItems(List<PresenceMessage> items) {
        this.items.clear();
        this.items.addAll(items);
        // The selection is recomputed before notifying, so the rebind sees the position that fits
        // the new items.
        updateSelection();
        notifyDataSetChanged();
    }

    void setCurrentPresence(PresenceManager.PresenceData presence) {
        currentPresence = presence;
        updateSelection();
        notifyDataSetChanged();
    }

    interface PresenceStatusListener {
        void onEditMessage(PresenceMessage message);

        void onDeleteMessage(PresenceMessage message);

        void onSelectMessage(PresenceMessage presenceMessage);
    }

    /**
     * Precondition: currentPresence is non-null; updateSelection checks this before calling. The
     * status must always match. When the presence is customized and has a title or message, only a
     * message with isCustom false and the same title and content matches. Otherwise, any message
     * with isCustom true and that status matches; for example, an uncustomized status 100 matches
     * the row made by createStatus(0).
     */
    private boolean matchesCurrent(PresenceMessage presenceMessage) {
        if (presenceMessage.status != currentPresence.status) {
            return false;
        }
        if (currentPresence.customized && (!TextUtils.isEmpty(currentPresence.title) || !TextUtils.isEmpty(currentPresence.message))) {
            if (presenceMessage.isCustom()) {
                return false;
            }
            if (!presenceMessage.title.equals(currentPresence.title)) {
                return false;
            }
            if (!presenceMessage.content.equals(currentPresence.message)) {
                return false;
            }
            return true;
        } else {
            return presenceMessage.isCustom();
        }
    }

    static class PresenceStatusViewHolder extends RecyclerView.ViewHolder {

        private View leftGroup;
        private RadioButton radioButton;
        private MXPresenceImageView iconView;
        private TextView titleOnly;
        private TextView titleView;
        private TextView messageView;
        private ImageView actionView;

        public PresenceStatusViewHolder(View view) {
            super(view);
            leftGroup = view.findViewById(R.id.presence_status_item_left_group);
            radioButton = view.findViewById(R.id.presence_status_item_radio_button);
            iconView = view.findViewById(R.id.presence_status_item_icon);
            titleOnly = view.findViewById(R.id.presence_status_item_title_only);
            titleView = view.findViewById(R.id.presence_status_item_title);
            messageView = view.findViewById(R.id.presence_status_item_msg);
            actionView = view.findViewById(R.id.presence_status_item_action);
        }
    }
}
