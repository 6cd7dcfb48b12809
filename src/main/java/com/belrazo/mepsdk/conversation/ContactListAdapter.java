/*
 * Shows a fixed list of contacts passed in by the caller. Each row has an avatar, a display name,
 * an optional subtitle and an external-org indicator. The adapter keeps the caller's list
 * reference and never changes it. A null list shows as zero rows. The Context argument is accepted
 * but not stored.
 */
package com.belrazo.mepsdk.conversation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.util.UserNameUtils;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {

    /**
     * Holds the caller's list, not a copy; outside changes show up only after the caller asks the
     * adapter to refresh.
     */
    private List<ContactInfo> contacts;

    public ContactListAdapter(Context context, List<ContactInfo> contacts) {
        this.contacts = contacts;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.bind(contacts.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any members exist.
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.create_project_list_item, parent, false);
        ContactViewHolder holder = new ContactViewHolder(view);
        return holder;
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        MXCoverView avatarView;
        TextView titleView;
        TextView subtitleView;
        ImageView externalIndicator;

        public ContactViewHolder(View itemView) {
            super(itemView);
            avatarView = (MXCoverView) itemView.findViewById(R.id.user_avatar);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);
        }

        /**
         * Expects the contact to have a user: its org id is dereferenced whenever the profile is
         * loaded. The badge, subtitle and indicator are reset on every branch, because holders are
         * recycled.
         */
        public void bind(ContactInfo contactInfo, int position) {
            User2 user = contactInfo.getUser();
            AvatarHelper.setUser(avatarView, user, true);
            titleView.setText(NameUtils.getDisplayName(user));
            if (UserNameUtils.canSendInvite(user)) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_external_badge, 0, 0, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            String displayName = UserNameUtils.getFallbackName(user);
            // TextUtils.isEmpty treats null and "" alike, so either one hides the subtitle rather
            // than leaving a blank line.
            if (!TextUtils.isEmpty(displayName)) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(displayName);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            // Show the indicator for users from another org when the feature is enabled
            if (MyProfileInteractorImpl.getInstance().isLoaded()
                    && !user.getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId()) && FlagManager.getInstance().isEnabled(R.bool.enable_external_indicator)) {
                // The early return leaves the indicator visible; if any condition above fails,
                // control falls through and the indicator is hidden.
                if (externalIndicator != null) {
                    externalIndicator.setVisibility(View.VISIBLE);
                    return;
                }
            }
            externalIndicator.setVisibility(View.GONE);
        }
    }
}
