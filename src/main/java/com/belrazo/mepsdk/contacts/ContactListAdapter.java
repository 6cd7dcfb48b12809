/*
 * Flattens two contact lists, the user's own contacts and suggested contacts, into one
 * RecyclerView list with synthetic header rows and an optional "no contacts" row. The mutators
 * fill myContacts and suggestedContacts, and rebuildItems concatenates them into items, inserting
 * marker User2 entries. The object ids of those markers drive both getItemViewType and
 * onBindViewHolder. The callback hears about every rebuild and every bound contact row, and
 * itemListener receives taps and selection toggles. The mode, source and suppression setters,
 * setMyContacts and setSuggestedContacts do not rebuild, so call update() afterwards for the list
 * to reflect them.
 */
package com.belrazo.mepsdk.contacts;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.util.UserNameUtils;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {

    /**
     * One holder type serves all three layouts, since every field is looked up by id in whichever
     * layout was inflated. Header and empty rows are bound through titleView only, so fields
     * absent from those layouts are never touched there.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout rootView;
        TextView titleView;
        TextView subtitleView;
        MXCoverView avatarView;
        ImageView externalIndicator;
        CheckBox checkBox;
        ViewStub extraStub;
        ImageView pendingStatusIcon;

        public ContactViewHolder(View itemView, ContactListCallback callback) {
            super(itemView);

            rootView = (ConstraintLayout) itemView.findViewById(R.id.rootview);
            externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            avatarView = (MXCoverView) itemView.findViewById(R.id.user_avatar);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            pendingStatusIcon = (ImageView) itemView.findViewById(R.id.iv_status_pending);
            extraStub = (ViewStub) itemView.findViewById(R.id.extra);
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public ViewStub getExtraStub() {
            return extraStub;
        }
    }

    /**
     * onItemBound runs after a real contact row is fully bound, so the receiver can override it or
     * inflate extraStub through the holder's getters. onItemsChanged receives the new list at the
     * end of every rebuildItems.
     */
    public interface ContactListCallback {
        void onItemBound(ContactViewHolder contactViewHolder, ContactItem item);
        void onItemsChanged(List<ContactItem> items);
    }

    public interface ContactItemListener {
        void onContactClick(ContactItem item);
        void onSelectionChanged(ContactItem item, boolean selected);
    }

    /**
     * -1 means no selection mode. Binding shows checkboxes only for 1, while rebuildItems allows
     * the empty-state rows for any value other than -1.
     */
    private int selectionMode = -1;
    private Context context;
    private ContactListCallback callback;
    private List<ContactItem> myContacts = new ArrayList<>();
    private List<ContactItem> suggestedContacts = new ArrayList<>();
    private ContactItemListener itemListener;
    private List<ContactItem> items = new ArrayList<>();
    /**
     * A value of 2 drops the suggested section in rebuildItems; any other value keeps it.
     */
    private int displayMode = 1;
    private boolean suppressEmptyState = false;
    /**
     * Recomputed on each rebuild. While true, the "Your Contacts" header is drawn in the fixed
     * gray at 60% alpha instead of the themed title color.
     */
    private boolean onlyHeaders = true;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_CONTACT_ITEM = 2;
    private static final int TYPE_EMPTY_ITEM = 3;
    /**
     * Static, so every adapter instance shares this header color.
     */
    private static int myContactsTitleColor = Color.parseColor("#3C3C43");
    /**
     * When equal to "open_from_social", rebuildItems never adds the empty-state rows.
     */
    private String source;

    public ContactListAdapter(Context context, ContactListCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Empties both source lists, then rebuilds, which may leave only the empty-state rows.
     */
    public void clearAll() {
        if (myContacts != null) {
            myContacts.clear();
        }
        if (suggestedContacts != null) {
            suggestedContacts.clear();
        }
        rebuildItems();
    }

    public void addContacts(List<ContactItem> contacts) {
        myContacts.addAll(contacts);
        rebuildItems();
    }

    public void addSuggestedContacts(List<ContactItem> contacts) {
        suggestedContacts.addAll(contacts);
        rebuildItems();
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Replaces the list contents without rebuilding items; the change stays invisible until
     * update() or another rebuilding call.
     */
    public void setMyContacts(List<ContactItem> contacts) {
        myContacts.clear();
        myContacts.addAll(contacts);
    }

    public void setSuggestedContacts(List<ContactItem> contacts) {
        suggestedContacts.clear();
        suggestedContacts.addAll(contacts);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The three reserved object ids mark the synthetic rows created in rebuildItems and
        // insertContact; every other id is a real contact row.
        if (items.get(position).getContact().getObjectId().equals("type_my_contacts") || items.get(position).getContact().getObjectId().equals("type_suggested_contacts")) {
            return TYPE_TITLE;
        } else if (items.get(position).getContact().getObjectId().equals("type_no_contacts")) {
            return TYPE_EMPTY_ITEM;
        } else {
            return TYPE_CONTACT_ITEM;
        }
    }

    public void update() {
        rebuildItems();
    }

    public void setItemListener(ContactItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Which entries removeAll drops depends on ContactItem equality. The rebuild that follows
     * replaces items and notifies again.
     */
    public void removeSuggestedContacts(List<ContactItem> contacts) {
        suggestedContacts.removeAll(contacts);
        notifyDataSetChanged();
        rebuildItems();
    }

    public void removeContacts(List<ContactItem> contacts) {
        myContacts.removeAll(contacts);
        rebuildItems();
    }

    /**
     * Header and empty rows use their own layouts; everything else uses the full contact item
     * layout.
     */
    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(context).inflate(R.layout.mep_people_list_title, parent, false);
            return new ContactViewHolder(view, callback);
        } else if (viewType == TYPE_EMPTY_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.mep_people_list_no_contacts, parent, false);
            return new ContactViewHolder(view, callback);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.mep_people_list_item, parent, false);
            return new ContactViewHolder(view, callback);
        }
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        ContactItem item = items.get(position);
        User2 contact = item.getContact();

        boolean isBot = contact.isBot();

        if (contact.getObjectId().equals("type_my_contacts")) {
            holder.titleView.setText(BinderSdkController.getLocalizedString(R.string.Your_Contacts));

            // onlyHeaders holds when the list has no real contacts, for example when it is just
            // the header plus the "no contacts" row.
            if (onlyHeaders) {
                holder.titleView.setTextColor(myContactsTitleColor);
                holder.titleView.setAlpha(0.6f);
            } else {
                holder.titleView.setTextColor(BinderSdkController.getColor2(R.color.mep_contacts_typ_title_color));
            }

        } else if (contact.getObjectId().equals("type_suggested_contacts")) {
            holder.titleView.setText(BinderSdkController.getLocalizedString(R.string.Suggested));

        } else if (contact.getObjectId().equals("type_no_contacts")) {
            holder.titleView.setText(BinderSdkController.getLocalizedString(R.string.No_Contacts));
            holder.titleView.setAlpha(0.6f);

        } else {

            // Disabled contacts are faded to 30%, and both click handlers below return early for
            // them.
            if (item.isEnabled()) {
                holder.avatarView.setAlpha(1.0f);
                holder.titleView.setAlpha(1.0f);
                holder.subtitleView.setAlpha(1.0f);
            } else {
                holder.avatarView.setAlpha(0.3f);
                holder.titleView.setAlpha(0.3f);
                holder.subtitleView.setAlpha(0.3f);
            }

            holder.titleView.setText(NameUtils.getDisplayName(contact));

            // selection mode 1 shows checkboxes for multi-select
            boolean showCheckbox = selectionMode == 1;

            holder.checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);

            if (showCheckbox) {
                holder.checkBox.setChecked(item.isSelected());

                if (item.isSelected() && item.isEnabled()) {
                    holder.rootView.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
                    // 26 out of 255 is about 10% opacity, so a selected row gets a faint
                    // branding-color tint over its background.
                    holder.rootView.getBackground().setAlpha(26);
                } else {
                    holder.rootView.setBackgroundColor(Color.WHITE);
                }

                // The handler captures this bind's item and position. It flips the selection,
                // redraws just that row via notifyItemChanged, then reports the new state.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!item.isEnabled()) {
                            return;
                        }
                        item.setSelected(!item.isSelected());
                        notifyItemChanged(position);
                        if (itemListener != null) {
                            itemListener.onSelectionChanged(item, item.isSelected());
                        }
                    }
                });
            } else {
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!item.isEnabled()) {
                            return;
                        }
                        if (itemListener != null) {
                            itemListener.onContactClick(item);
                        }
                    }
                });
            }

            // The external indicator is shown only for bot users.
            holder.externalIndicator.setVisibility(isBot ? View.VISIBLE : View.GONE);

            if (contact instanceof Stage) {
                UserRelation relation = SessionManager.getInstance().getBoardRelationCache().findRelation(contact.getUserId());
                if (relation != null) {
                    relation.getRelationStatus();
                }
            }

            if (contact instanceof UserRelation) {
                ((UserRelation) contact).getRelationStatus();
            }

            // Null-checked because the layout may lack this icon. When present, it is always
            // hidden here.
            if (holder.pendingStatusIcon != null) {
                holder.pendingStatusIcon.setVisibility(View.GONE);
            }

            boolean isPresenceEnabled = FeatureConfig.isUserPresenceEnabled();
            boolean showOOOOnly = FeatureConfig.isShowOOOOnly();

            // Presence is drawn on the avatar only when presence is enabled and the
            // out-of-office-only option is off.
            AvatarHelper.setUser(holder.avatarView, contact, isPresenceEnabled && !showOOOOnly);

            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(UserNameUtils.getDisplayName(contact));

            // Keeps the checkbox's enabled state in step with the row fade applied above.
            holder.checkBox.setEnabled(item.isEnabled());

            if (callback != null) {
                callback.onItemBound(holder, item);
            }
        }
    }

    /**
     * Returns true for an empty list or one made only of marker rows. For [Your Contacts header,
     * No contacts] it returns true; adding one real contact makes it false.
     */
    public boolean containsOnlyHeaders() {
        if (items != null) {
            if (items.isEmpty()) {
                return true;
            }
            for (ContactItem item : items) {
                EntityBase contact = item.getContact();
                if (contact.getObjectId().equals("type_my_contacts") || contact.getObjectId().equals("type_suggested_contacts") ||
                        contact.getObjectId().equals("type_no_contacts")) {
                    continue;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Example: with myContacts [A, B], suggested [C] and displayMode 1, the result is [Your
     * Contacts, A, B, Suggested, C]. With displayMode 2 it is [Your Contacts, A, B]. Each section
     * header appears only when its list is non-empty.
     */
    public void rebuildItems() {
        ArrayList<ContactItem> allItems = new ArrayList<>();
        if (myContacts != null && myContacts.size() > 0) {
            ContactItem titleContact = ContactItem.of(new User2("type_my_contacts", "type_my_contacts"));
            allItems.add(titleContact);
            allItems.addAll(myContacts);
        }
        // display mode 2 hides suggested contacts
        if (displayMode != 2) {
            if (suggestedContacts != null && suggestedContacts.size() > 0) {
                ContactItem suggestedContactItem = ContactItem.of(new User2("type_suggested_contacts", "type_suggested_contacts"));
                allItems.add(suggestedContactItem);
                allItems.addAll(suggestedContacts);
            }
        }


        // When nothing was added, a selection mode is set, empty state is not suppressed and the
        // source is not social, the list becomes [Your Contacts, No contacts]. Otherwise an empty
        // result stays empty.
        if (selectionMode != -1 &&
                !suppressEmptyState &&
                !TextUtils.equals(source, "open_from_social")) {
            if (allItems.isEmpty()) {
                ContactItem titleContact = ContactItem.of(new User2("type_my_contacts", "type_my_contacts"));
                allItems.add(titleContact);
                allItems.add(ContactItem.of(new User2("type_no_contacts", "type_no_contacts")));
            }
        }

        // The list is swapped for a new one rather than edited in place, so a list returned
        // earlier by getItems is no longer the one displayed.
        items = allItems;

        // Must run after the swap, because containsOnlyHeaders reads items.
        onlyHeaders = containsOnlyHeaders();

        if (callback != null) {
            callback.onItemsChanged(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list itself. insertContact mutates this same list until the next rebuild
     * replaces it.
     */
    public List<ContactItem> getItems() {
        return items;
    }


    public void setSuppressEmptyState(boolean suppressEmptyState) {
        this.suppressEmptyState = suppressEmptyState;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Puts the contact at index 1, right after the first row, or creates a "Your Contacts" header
     * first when the list is empty. Only items changes, not myContacts, so the next rebuildItems
     * drops this contact, and onlyHeaders is not recomputed.
     */
    public void insertContact(ContactItem contactItem) {
        if (items.size() >= 1) {
            items.add(1, contactItem);
        } else {
            items.add(ContactItem.of(new User2("type_my_contacts", "type_my_contacts")));
            items.add(contactItem);
        }
        notifyDataSetChanged();
    }
}
