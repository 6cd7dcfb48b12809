/*
 * Shows a conversation's board members as RecyclerView rows. setMembers copies the given list and
 * triggers a full rebind. onBindViewHolder then fills each row with the member's name, a secondary
 * line, an invite badge, a restricted-access label and an avatar. When a listener is set, taps and
 * long presses on a row are passed to it with that row's member.
 */
package com.belrazo.mepsdk.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.util.UserNameUtils;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.List;

class ConversationMemberAdapter extends RecyclerView.Adapter<ConversationMemberAdapter.MemberViewHolder> {

    /**
     * Owned by the adapter and never null; setMembers copies into it rather than keeping the
     * caller's list.
     */
    private List<BoardMember> members = new ArrayList<>(0);

    /**
     * The context argument is not stored or used.
     */
    ConversationMemberAdapter(Context mContext) {
    }

    private ConversationMemberAdapter.OnMemberClickListener listener;

    /**
     * Only rows bound after this call get click handlers, because handlers are attached in
     * onBindViewHolder and no rebind is triggered here.
     */
    void setListener(ConversationMemberAdapter.OnMemberClickListener mListener) {
        this.listener = mListener;
    }

    public interface OnMemberClickListener {
        void onMemberLongClick(View v, BoardMember member);

        void onMemberClick(BoardMember member);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public ConversationMemberAdapter.MemberViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.mep_conversation_member_info,
                parent, false);
        return new ConversationMemberAdapter.MemberViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ConversationMemberAdapter.MemberViewHolder holder, int position) {
        final BoardMember member = members.get(position);
        holder.badge.setVisibility(UserNameUtils.canSendInvite(member) ?
                View.VISIBLE : View.GONE);

        holder.name.setText(NameUtils.getMemberName(member));

        // The current user is labelled with the localized "You"; everyone else gets the fallback
        // name, which the deleted or deactivated text below may overwrite.
        String fallbackName =
                member.isMyself() ? AppResources.getLocalizedString(R.string.You) : UserNameUtils.getFallbackName(member);
        holder.title.setText(fallbackName);
        // With no listener, rows get no handlers at all and are not clickable.
        if (listener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onMemberLongClick(v, member);
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return true;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMemberClick(member);
                }
            });
        }

        // Deactivated or deleted members are dimmed and shown without presence
        boolean presence = false;
        if (member.isDisabled() || member.isBoardUserDeleted()) {
            // A deleted member is labelled deleted even if also disabled; only
            // disabled-but-not-deleted members show the deactivated text.
            if (!member.isBoardUserDeleted()) {
                holder.title.setText(R.string.User_Deactivated);
            } else {
                holder.title.setText(R.string.User_Deleted);
            }
            // Alpha is set in both branches because view holders are recycled, and a row left
            // dimmed would otherwise keep 0.5 for an active member.
            holder.itemView.setAlpha(0.5f);
        } else {
            holder.itemView.setAlpha(1.0f);
            presence = FeatureConfig.isUserPresenceEnabled();
        }
        // Shown only for restricted-access members that are not deleted or are disabled; for
        // example, deleted and disabled shows the label, while deleted alone hides it.
        holder.owner.setVisibility
                ((!member.isBoardUserDeleted() || member.isDisabled()) && member.isRestrictedAccess() ? View.VISIBLE : View.GONE);
        boolean is_show_ooo_only = FeatureConfig.isShowOOOOnly();
        // Presence is drawn only for active members with presence enabled, and never in the
        // out-of-office-only mode.
        AvatarHelper.setUser(holder.avatar, member, presence && !is_show_ooo_only);
    }

    void setMembers(List<BoardMember> members) {
        this.members.clear();
        // A null argument simply leaves the list empty.
        if (members != null) {
            this.members.addAll(members);
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once, so binding does not repeat findViewById.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {
        private MXCoverView avatar;
        private ImageView badge;
        private TextView name;
        private TextView title;
        private TextView status;
        private TextView owner;

        public MemberViewHolder(View iv) {
            super(iv);
            avatar = (MXCoverView) iv.findViewById(R.id.conversation_member_avatar);
            badge = (ImageView) iv.findViewById(R.id.conversation_member_badge);
            name = (TextView) iv.findViewById(R.id.conversation_member_name);
            title = (TextView) iv.findViewById(R.id.conversation_member_title);
            status = (TextView) iv.findViewById(R.id.conversation_member_status);
            owner = (TextView) iv.findViewById(R.id.conversation_member_owner);
        }
    }
}
