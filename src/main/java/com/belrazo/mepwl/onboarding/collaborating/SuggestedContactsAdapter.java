/*
 * Renders the suggested contacts as rows with a name, fallback name, avatar, optional bot and
 * pending markers, and a circle button. StartCollaboratingFragment fills it through setItems
 * followed by notifyDataSetChanged, and it also serves as the click listener. Each bind looks up a
 * private conversation for the contact and shows a checkmark if one exists or a brand-tinted plus
 * if not. A tap on the plus reports the contact to the listener only while no conversation exists.
 */
package com.belrazo.mepwl.onboarding.collaborating;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.core.ConversationBadges;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.contacts.ContactItem;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.util.UserNameUtils;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SuggestedContactsAdapter extends RecyclerView.Adapter<SuggestedContactsAdapter.ContactViewHolder> {
    private Context context;
    /**
     * Owned by the adapter; setItems copies element references into it, so later changes to the
     * caller's list are not seen.
     */
    private List<ContactItem> items = new ArrayList<>();
    private ContactClickListener listener;

    public SuggestedContactsAdapter(Context context, ContactClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the contents without notifying the RecyclerView; the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setItems(List<ContactItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mep_people_list_item, parent, false);
        return new ContactViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder genericHolder, int position) {
        genericHolder.bind(items.get(position));
    }

    /**
     * Implemented by StartCollaboratingFragment, which starts a private chat with the given
     * contact.
     */
    public interface ContactClickListener {
        void onAddClick(View view, User2 contact);
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        User2 contact;

        ConstraintLayout rootView;

        TextView titleView;
        TextView subtitleView;
        ImageView externalIndicator;
        CheckBox checkBox;
        MXCoverView avatarView;
        TextView statusView;
        ViewStub extraStub;
        private final ImageView extraButton;

        private final ContactClickListener listener;

        /**
         * The stub is inflated once here, so every holder has a clickable circle image from
         * creation and bind only swaps its drawable; the checkbox stays hidden.
         */
        public ContactViewHolder(View itemView, ContactClickListener listener) {
            super(itemView);

            this.listener = listener;
            rootView = (ConstraintLayout) itemView.findViewById(R.id.rootview);
            externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            avatarView = (MXCoverView) itemView.findViewById(R.id.user_avatar);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.GONE);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            extraStub = (ViewStub) itemView.findViewById(R.id.extra);
            extraStub.setLayoutResource(R.layout.partial_circle_view);
            extraButton = (ImageView) extraStub.inflate();
            extraButton.setOnClickListener(this);
        }

        public void bind(ContactItem ci) {
            this.contact = ci.getContact();

            // Unselected contacts are dimmed to 30% opacity on avatar, title and subtitle.
            if (ci.isSelected()) {
                avatarView.setAlpha(1f);
                titleView.setAlpha(1f);
                subtitleView.setAlpha(1f);
            } else {
                avatarView.setAlpha(0.3f);
                titleView.setAlpha(0.3f);
                subtitleView.setAlpha(0.3f);
            }

            titleView.setText(NameUtils.getDisplayName(contact));
            externalIndicator.setVisibility(contact.isBot() ? View.VISIBLE : View.GONE);

            // Only a UserRelation whose relation status equals 100 counts as pending; that shows
            // the Pending label and passes false as the third AvatarHelper argument.
            boolean isPendingContact = (contact instanceof UserRelation) && ((UserRelation) contact).getRelationStatus() == 100;

            if (statusView != null) {
                statusView.setText(R.string.Pending);
                statusView.setVisibility(isPendingContact ? View.VISIBLE : View.GONE);
            }

            AvatarHelper.setUser(avatarView, contact, !isPendingContact);

            subtitleView.setText(UserNameUtils.getFallbackName(contact));

            // The icon is chosen only when a notifier exists: an existing private conversation
            // gives the checkmark, none gives the plus.
            ConversationBadges badges = SessionManager.getInstance().getNotifier();
            if (badges != null) {
                UserBinder chat = badges.findPrivateConversation(contact.getUserId());
                if (chat != null) {
                    extraButton.setImageResource(R.drawable.ic_circle_checkmark);
                } else {
                    // The brand color is multiplied into layer 0 at alpha 19 of 255, roughly 7%,
                    // as a faint disc, and into layer 1 at full opacity.
                    LayerDrawable drawable = (LayerDrawable) BinderSdkController.getDrawable2(R.drawable.ic_circle_plus);
                    Drawable background = drawable.getDrawable(0);
                    if (background != null) {
                        int color = BrandingManager.getInstance().getBrandingColor();
                        background.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        background.setAlpha(19);
                    }
                    Drawable inner = drawable.getDrawable(1);
                    if (inner != null) {
                        int color = BrandingManager.getInstance().getBrandingColor();
                        inner.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    }
                    extraButton.setImageDrawable(drawable);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.extra) {
                ConversationBadges badges = SessionManager.getInstance().getNotifier();
                if (badges != null) {
                    UserBinder chat = badges.findPrivateConversation(contact.getUserId());
                    Log.i("SuggestedContactsAdapter", "onClick: chat={}", chat);
                    if (listener != null && chat == null) {
                        listener.onAddClick(v, contact);
                    }
                }
            }
        }
    }
}
