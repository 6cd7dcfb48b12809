/*
 * A RecyclerView adapter that renders each step's assignee as an avatar, a display name, a
 * fallback-name subtitle and an icon reflecting the step status. setItems copies the given steps
 * into the adapter's own list and refreshes all rows.
 */
package com.belrazo.binder.ui.flow.transaction2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.util.UserNameUtils;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.Collection;

final class StepsAdapter extends RecyclerView.Adapter<StepsAdapter.StepViewHolder> {
    private final ArrayList<Task2.Step> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(StepViewHolder holder, int position) {
        // Rows are bound by position into the adapter's own copied list.
        Task2.Step item = this.items.get(position);
        BoardMember assignee = item.getAssignee();
        String subtitle = UserNameUtils.getFallbackName(assignee);
        int status = item.getStatus();

        AvatarHelper.setUser(holder.avatar, item.getAssignee(), false);
        holder.title.setText(NameUtils.getDisplayName((User2)assignee));
        holder.subtitle.setText(subtitle);
        // Status 20 gets a checkmark and 30 a closemark. Every other status, including 40, hides
        // the icon with INVISIBLE, so the row keeps the icon's space. Each branch sets visibility
        // because holders are reused.
        if (20 == status) {
            holder.actionIcon.setImageResource(R.drawable.ic_checkmark);
            holder.actionIcon.setVisibility(View.VISIBLE);
        } else if (30 == status) {
            holder.actionIcon.setImageResource(R.drawable.ic_closemark);
            holder.actionIcon.setVisibility(View.VISIBLE);
        } else {
            holder.actionIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public StepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_transaction_group_steps_item, parent, false);

        return new StepViewHolder(view);
    }

    /**
     * Clearing and then copying means later changes to the caller's collection do not affect the
     * rows. A null argument throws in addAll. notifyDataSetChanged redraws every row, with no item
     * animations.
     */
    void setItems(Collection<Task2.Step> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does no lookups.
     */
    static class StepViewHolder extends RecyclerView.ViewHolder {
        final MXCoverView avatar;
        final TextView title;
        final TextView subtitle;
        final ImageView actionIcon;

        StepViewHolder(View itemView) {
            super(itemView);
            avatar = (MXCoverView)itemView.findViewById(R.id.step_assignee_avatar);
            title = (TextView)itemView.findViewById(R.id.step_assignee_title);
            subtitle = (TextView)itemView.findViewById(R.id.step_assignee_subtitle);
            actionIcon = (ImageView)itemView.findViewById(R.id.step_assignee_action);
        }
    }
}
