/*
 * Renders team rows from MemberItem entries, each holding a chat relation, a binder or both.
 * onBindViewHolder picks the user to show and sets the title and subtitle. It also dims
 * deactivated binders, hiding their badge and icon, and draws the avatar with optional presence.
 * Tapping a row opens the binder through OpenChat, or else passes the relation to the listener.
 * setItems replaces the rows and redraws the list.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.util.UserNameUtils;
import com.belrazo.cards.widget.ExUnreadBadgeTextView;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.List;

public class TeamMembersAdapter extends RecyclerView.Adapter<TeamMembersAdapter.MemberViewHolder> {

    public interface OnChatSelectedListener {
        void onChatSelected(UserRelation chat);
    }

    /**
     * Owned list; setItems copies into it, so later changes to the caller's list don't reach it.
     */
    private List<MemberItem> items = new ArrayList();
    private OnChatSelectedListener listener;
    private Context context;

    class MemberViewHolder extends RecyclerView.ViewHolder {

        private MXCoverView coverView;
        private ImageView iconView;
        private TextView titleView;
        private TextView infoView;
        private ExUnreadBadgeTextView unreadBadge;

        public MemberViewHolder(View itemView) {
            super(itemView);

            coverView = (MXCoverView) itemView.findViewById(R.id.iv_chat_cover);
            iconView = (ImageView) itemView.findViewById(R.id.iv_chat);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);
            unreadBadge = (ExUnreadBadgeTextView) itemView.findViewById(R.id.tv_unread_count);
        }
    }

    public TeamMembersAdapter(Context context, OnChatSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_ex_item_team_members, parent, false);
        return new MemberViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MemberViewHolder holder, int position) {

        final UserRelation relation = items.get(position).getChat();
        final UserBinder binder = items.get(position).getBinder();
        final User2 user;
        // The relation is used only when it has a non-blank user id and a relation status other
        // than 0. Otherwise the binder's owner is used, and with no binder the relation is used
        // anyway, which may be null.
        if (relation != null && !InputValidator.isBlank(relation.getUserId()) &&
                (!(relation instanceof UserRelation) || (relation).getRelationStatus() != 0)) {
            user = relation;
        } else if (binder != null) {
            user = binder.getOwner();
        } else {
            user = relation;
        }

        // Binder rows take the conversation name; relation-only rows take the user's display name.
        if (binder != null) {
            holder.titleView.setText(ConversationUtils.getConversationName(binder));
        } else {
            holder.titleView.setText(NameUtils.getDisplayName(user));
        }

        boolean isActive = true;
        // A deactivated binder shows a localized label at half opacity, with no badge or icon;
        // isActive false also turns off presence below.
        if (binder != null && binder.isInactive()) {
            holder.infoView.setText(BinderSdkController.getLocalizedString(R.string.Deactivated));
            holder.itemView.setAlpha(0.5f);
            holder.unreadBadge.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            isActive = false;
        } else {
            // Each property changed in the inactive branch is set back here, because holders are
            // recycled across rows.
            holder.infoView.setText(UserNameUtils.getFallbackName(user));
            holder.itemView.setAlpha(1f);
            holder.unreadBadge.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);
            // Relation-only rows show a count of 0.
            int count = 0;
            if (binder != null) {
                count = binder.getUnreadFeedCount();
            }
            holder.unreadBadge.setUnreadCount(count);
        }

        // Presence needs the feature on and an active row, and OOO-only mode suppresses it. In
        // that case a binder avatar gets a null user and a user avatar gets false.
        boolean showMemberPresence = FeatureConfig.isUserPresenceEnabled() && isActive;

        boolean showOOOOnly = FeatureConfig.isShowOOOOnly();
        if (binder != null) {
            AvatarHelper.setBinderWithUser(holder.coverView, binder, (showMemberPresence && !showOOOOnly) ?
                    user : null);
        } else {
            AvatarHelper.setUser(holder.coverView, user, showMemberPresence && !showOOOOnly);
        }

        // A new listener on each bind captures this row's binder and relation. The binder wins
        // when both exist, and a relation with no listener set does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (binder != null) {
                    OpenChat openChat = new OpenChat(context, null);
                    openChat.execute(binder);
                } else if (relation != null && listener != null) {
                    listener.onChatSelected(relation);
                }
            }
        });
    }

    /**
     * Expects a non-null list; its entries are copied, then the whole list is redrawn.
     */
    public void setItems(List<MemberItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
