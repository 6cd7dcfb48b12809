/*
 * Keeps an in-memory list of chosen contacts and shows each one as a row with an avatar, a name
 * and a remove button. Both addMember and removeMember change the list and then refresh every row
 * with notifyDataSetChanged. A tap on a row's remove button notifies the optional ContactPicker
 * first, then removes the contact from this adapter and clears its selected flag, which keeps the
 * picker and this strip in step. A row is bound from the contact's user when it has one, and
 * otherwise from a LabeledSelection or ItemDetail entity.
 */
package com.belrazo.mepsdk.conversation;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.NameFormatter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.ItemDetail;
import com.belrazo.binder.ui.vo.LabeledSelection;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.picker.ContactPicker;
import com.belrazo.mepsdk.util.UserNameUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddedMemberAdapter extends RecyclerView.Adapter<AddedMemberAdapter.AddedMemberViewHolder> {
    /**
     * Created empty and owned by this adapter; it is never handed out, so only addMember and
     * removeMember change it.
     */
    private List<ContactInfo> members;

    /**
     * Optional; while it is null, a remove tap only updates this adapter and the contact's
     * selected flag.
     */
    private ContactPicker listener;

    public AddedMemberAdapter() {
        members = new ArrayList<>();
    }

    /**
     * Tries List.remove first, which matches by equals; the fallback below runs only when that
     * finds nothing. At most one entry goes per call, and the list is refreshed even when nothing
     * matched.
     */
    public void removeMember(ContactInfo contactInfo) {
        if (!members.remove(contactInfo)) {
            // Not the same instance: fall back to matching by entity or team id
            Iterator<ContactInfo> iterator = members.iterator();
            while (iterator.hasNext()) {
                ContactInfo contact = iterator.next();
                // Matches on the same entity instance or equal team ids; a missing team id never
                // matches. Only one entry is removed per call.
                if (contact.getEntity() == contactInfo.getEntity() || (!TextUtils.isEmpty(contactInfo.getTeamId()) && TextUtils.equals(contactInfo.getTeamId(), contact.getTeamId()))) {
                    iterator.remove();
                    break;
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Does not check for duplicates, so adding the same contact twice shows it in two rows.
     */
    public void addMember(ContactInfo contactInfo) {
        members.add(contactInfo);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AddedMemberViewHolder holder, int position) {
        // Binding stores the contact in the holder, so a later remove tap acts on whatever contact
        // was bound there last.
        holder.bind(members.get(position));
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public void setListener(ContactPicker listener) {
        this.listener = listener;
    }

    @Override
    public AddedMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View addedMemberItem = inflater.inflate(R.layout.added_member_item, parent, false);
        return new AddedMemberViewHolder(addedMemberItem);
    }

    class AddedMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MXAvatarImageView avatarView;
        private TextView nameView;
        private ImageView removeButton;

        private ContactInfo contact;

        public AddedMemberViewHolder(View itemView) {
            super(itemView);
            avatarView = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            removeButton = (ImageView) itemView.findViewById(R.id.btn_remove);
            removeButton.setOnClickListener(this);
        }

        /**
         * Views are set on every branch that handles a contact, because recycled holders still
         * carry the previous row's text, badge and avatar. A contact with no user and an entity of
         * neither handled type leaves the views as the last binding set them.
         */
        public void bind(ContactInfo contact) {
            this.contact = contact;
            User2 user2 = contact.getUser();
            if (user2 != null) {
                nameView.setText(contact.getDisplayName());
                // The badge is cleared explicitly in the else branch so that a recycled row does
                // not keep it.
                if (UserNameUtils.canSendInvite(user2)) {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_external_badge, 0, 0, 0);
                } else {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                String avatarUrl = AvatarUtils.getSmallAvatar(user2);
                avatarView.loadAvatar(avatarUrl, NameUtils.getAvatarName(user2));
                // The presence dot needs both the user's own indicator flag and the global
                // presence feature; either one being false hides it.
                avatarView.setIndicatorVisible(user2.hasIndicator() && MeetFeatures.isUserPresenceEnabled());
            } else {
                Object entity = contact.getEntity();
                if (entity instanceof LabeledSelection) {
                    nameView.setText(contact.getEmail());
                    // Passing a null URL and a null name clears any avatar left from a recycled
                    // row.
                    avatarView.loadAvatar(null, null);
                } else if (entity instanceof ItemDetail) {
                    nameView.setText(NameFormatter.format(contact));
                    avatarView.loadAvatar(null, null);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.removeContact(contact);
            }
            // The listener is told before local removal, and the selected flag is cleared last, so
            // the listener still sees the contact as selected.
            removeMember(contact);
            contact.setSelected(false);
        }
    }
}
