/*
 * Keeps an InvitedMembersAdapter of contacts and draws it by hand into a LinearLayout. Every
 * change clears the container and inflates one view per adapter item, so nothing appears until
 * attachContainer supplies the container. Taps either toggle a contact's selection (in selection
 * mode) or open that contact's profile. Long taps offer a Remove popup, and the choice is reported
 * to the ContactListListener before the contact leaves the adapter. Selecting and adding contacts
 * are checked against UsageLimits session caps, where mode 2 discounts one entry and also turns on
 * role display; getContacts hands back only the selected entries.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.meetconfig.ExtraMessageHandler;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.model.entity.BasicUser;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactListController implements View.OnClickListener, View.OnLongClickListener,
        InvitedMembersAdapter.SelectionListener {

    /**
     * Callback for the owner: item actions raised by the adapter, and contacts the user chose to
     * remove.
     */
    public interface ContactListListener {
        void onContactViewClick(View item);

        void onContactRemoved(ContactInfo contact);
    }

    protected Context context;
    protected LinearLayout container;
    protected ContactListListener listener;
    protected InvitedMembersAdapter adapter;
    /**
     * Conversation the list belongs to, null when built through the first two constructors; it is
     * read only for the timed-open check before the remove menu is shown.
     */
    private UserBinder entity;
    /**
     * Mode 2 turns on role display, narrows who may be removed on long click, and lowers the
     * counted total by one in checkCanAdd.
     */
    private int mode = 0;
    /**
     * Set by setContacts; decides both whether the trailing placeholder is added and whether item
     * views get the long-click listener.
     */
    protected boolean longClickEnabled = true;
    /**
     * Fixed at construction and copied into the adapter; while true, taps toggle checkboxes and
     * long taps do nothing.
     */
    private boolean selectionMode = false;
    private boolean clickEnabled = true;

    public ContactListController(final Context context, int mode, final ContactListListener listener) {
        init(context, null, mode, false, listener);
    }

    public ContactListController(final Context context, int mode, boolean selectionMode, final ContactListListener listener) {
        init(context, null, mode, selectionMode, listener);
    }

    public ContactListController(final Context context, UserBinder entity, int mode, final ContactListListener listener) {
        init(context, entity, mode, false, listener);
    }

    /**
     * Shared by all constructors; the adapter is created here, so the other methods can rely on
     * it, and setListener makes the adapter report its actions back to this controller.
     */
    private void init(final Context context, UserBinder entity, int mode, boolean selectionMode, final ContactListListener listener) {
        this.context = context;
        this.listener = listener;
        this.entity = entity;
        adapter = new InvitedMembersAdapter(context);
        this.mode = mode;
        this.selectionMode = selectionMode;
        adapter.setSelectionMode(selectionMode);
        if (this.mode == 2) {
            adapter.setShowRole(true);
        }
        adapter.setListener(this);
    }

    /**
     * Forwards the adapter's per-item action straight to the listener's onContactViewClick.
     */
    @Override
    public void onItemAction(View view) {
        if (listener != null) {
            listener.onContactViewClick(view);
        }
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /**
     * Switches the adapter's subtitle flag, the same flag setAdapterSelected writes.
     */
    public void setAdapterChecked(boolean isChecked) {
        if (adapter != null) {
            adapter.setShowSubtitle(isChecked);
        }
    }

    public void setAdapterSelected(boolean isSelected) {
        if (adapter != null) {
            adapter.setShowSubtitle(isSelected);
        }
    }

    /**
     * Only controls whether the adapter shows member roles.
     */
    public void setAdapterEnabled(boolean isEnabled) {
        if (adapter != null) {
            adapter.setShowRole(isEnabled);
        }
    }

    @Override
    public void onClick(View view) {
        handleItemClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        // Long clicks are always consumed by returning true, even when nothing happens, so no
        // plain click follows them.
        if (!selectionMode && container != null) {
            // The view's tag is expected to be the adapter's view holder; without one the event is
            // swallowed.
            InvitedMembersAdapter.InvitedMemberViewHolder holder = (InvitedMembersAdapter.InvitedMemberViewHolder) view.getTag();
            if (holder == null) {
                return true;
            }
            final ContactInfo info = holder.contactInfo;
            // The placeholder row and holders with no contact never get a remove menu.
            if (info != InvitedMembersAdapter.placeholderItem && info != null) {
                boolean isOpenTeam = ConversationUtils.isTimedOpen(entity);
                // From here on entity means the contact's own object, shadowing the field that the
                // timed-open check above read.
                Object entity = info.getEntity();
                if (entity instanceof User2) {
                    User2 user = (User2) entity;
                    if (user.isMyself() || TextUtils.equals(user.getUserId(), MyProfileInteractorImpl.getInstance().getSettings().getUserId())) {
                        // the current user cannot be removed unless the entry stands for a team
                        if (!(entity instanceof BoardMember && ((BoardMember) entity).isInternalType())
                                && !(entity instanceof Team2)) {
                            return true;
                        }
                    }
                }
                // In mode 2 the menu appears for any entity that is not a BoardMember, and for a
                // BoardMember only when the conversation is timed open and the member lacks
                // restricted access; other modes always show it.
                if (mode == 2) {
                    if (isOpenTeam && (!(entity instanceof BoardMember) || !((BoardMember) entity).isRestrictedAccess())) {
                        showRemoveMenu(view, info);
                    } else if (!(entity instanceof BoardMember)) {
                        showRemoveMenu(view, info);
                    }
                } else {
                    showRemoveMenu(view, info);
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds the container from scratch and highlights the last position before creating views:
     * 4 items highlight index 3 and add views 0 to 3, while an empty adapter passes -1.
     */
    private void refreshViews() {
        if (adapter != null && container != null) {
            container.removeAllViews();
            int size = adapter.getCount();
            adapter.setHighlightedPosition(size - 1);
            for (int i = 0; i < size; ++i) {
                addItemView(i);
            }
        }
    }

    /**
     * canAddMore returns true when over the limit, so selecting all is refused when the item count
     * minus one is over it, and deselecting is never blocked; with 6 items in mode 2 the limit
     * check sees 4.
     */
    @Override
    public void onSelectAllChanged(boolean isSelected) {
        if (adapter == null)
            return;
        int itemCount = adapter.getCount();

        if (isSelected && canAddMore(itemCount - 1)) {
            return;
        }

        for (int i = 0; i < itemCount; i++) {
            ContactInfo contactInfo = adapter.getItem(i);
            // The placeholder's selected state is left untouched.
            if (contactInfo != InvitedMembersAdapter.placeholderItem) {
                contactInfo.setSelected(isSelected);
            }
        }
        refreshViews();
    }

    /**
     * Replaces the whole list: old items and views are dropped, a null list counts as empty, the
     * placeholder is appended only when long clicks are enabled, and the result is sorted before
     * it is drawn.
     */
    public void setContacts(List<ContactInfo> contactInfos, final boolean longClickEnabled) {
        this.longClickEnabled = longClickEnabled;
        if (adapter != null) {
            adapter.clearItems();
            AppUiUtils.recycleView(container);

            if (contactInfos == null) {
                contactInfos = new ArrayList<>();
            }
            adapter.addAll(contactInfos);
            if (longClickEnabled)
                adapter.addItem(InvitedMembersAdapter.placeholderItem);
            adapter.sortItems();
            refreshViews();
        }
    }

    public void refresh() {
        refreshViews();
    }

    public void clearItems() {
        if (adapter != null) {
            adapter.clearItems();
            AppUiUtils.recycleView(container);
            refreshViews();
        }
    }

    public void setAdapterFlag(boolean showFlag) {
        if (adapter != null) {
            adapter.setShowArrow(showFlag);
        }
    }

    /**
     * Before this call refreshViews and both click handlers do nothing, because they need the
     * container.
     */
    public void attachContainer(LinearLayout container) {
        this.container = container;
        refreshViews();
    }

    private void addItemView(int index) {
        if (adapter == null)
            return;
        int count = adapter.getCount();
        if (index >= 0 && index < count) {
            // No convertView is passed, so every refresh inflates fresh views; the holder tag on
            // each view is what the click handlers read.
            View view = adapter.getView(index, null, container);
            view.setOnClickListener(this);
            if (longClickEnabled)
                view.setOnLongClickListener(this);
            container.addView(view, container.getChildCount());
        }
    }

    private void showRemoveMenu(View view, final ContactInfo info) {
        PopupMenu popup = new PopupMenu(context, view);
        Menu menu = popup.getMenu();
        int id_removeMember = R.string.Remove;
        // The string resource id Remove is both the item id and its title, and that id is how the
        // click listener recognises the item.
        menu.add(Menu.NONE, id_removeMember, Menu.NONE, id_removeMember);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (R.string.Remove == id) {
                    removeContact(info);
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Returns true when the count is over the limit, meaning the addition must be refused; isMeet
     * selects the meet-specific limit.
     */
    private boolean checkCanAdd(int count, boolean isMeet) {
        if (mode == 2) {
            count = count - 1;
        }
        if (isMeet) {
            if (UsageLimits.isSessionUsersOverLimitForMeet(true, count)) {
                return true;
            }
        } else {
            if (UsageLimits.isSessionUsersOverLimit(true, count)) {
                return true;
            }
        }
        return false;
    }

    public boolean addContacts(List<ContactInfo> contacts) {
        // Checks against the meet limit.
        return addContacts(contacts, true);
    }

    public boolean addContacts(List<ContactInfo> contacts, boolean isMeet) {
        if (contacts == null || contacts.isEmpty()) {
            return false;
        }
        if (adapter == null) {
            return false;
        }
        // The count uses the full size of the offered list before duplicates are filtered, so
        // duplicates still count toward the limit: 3 selected plus 2 offered gives 5, or 4 in mode
        // 2.
        int count = adapter.getSelectedItems().size() + contacts.size();

        if (checkCanAdd(count, isMeet)) {
            return false;
        }

        // Only contacts the adapter doesn't already hold are added, and the method returns true
        // even when every offered contact was a duplicate.
        ArrayList<ContactInfo> items = new ArrayList<>();
        for (ContactInfo info : contacts) {
            if (adapter != null && !adapter.containsItem(info)) {
                items.add(info);
            }
        }

        adapter.addAll(items);

        adapter.sortItems();

        refreshViews();
        return true;
    }

    private boolean canAddMore(int count) {
        return checkCanAdd(count, true);
    }

    protected void handleItemClick(View v) {
        if (container != null) {
            InvitedMembersAdapter.InvitedMemberViewHolder holder = (InvitedMembersAdapter.InvitedMemberViewHolder) v.getTag();
            if (holder == null) {
                return;
            }
            ContactInfo info = holder.contactInfo;

            if (info == InvitedMembersAdapter.placeholderItem || adapter == null) {
                return;
            }
            if (selectionMode) {
                // Checking an unchecked box is refused when one more selection would go over the
                // limit; unchecking is always allowed.
                if (!holder.checkBox.isChecked() && canAddMore((adapter.getSelectedItems().size() + 1))) {
                    return;
                } else {
                    // The checkbox is flipped first and the contact's selected flag copied from
                    // it; the views are then rebuilt, which replaces this holder.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    holder.contactInfo.setSelected(holder.checkBox.isChecked());
                    refreshViews();
                }
            } else {
                if (clickEnabled && info != null) {
                    openContactDetail(v, info);
                }
            }
        }
    }

    private void openContactDetail(View v, ContactInfo info) {
        if (info == null) {
            return;
        }

        Object entity = info.getEntity();
        if (entity instanceof User2) {
            // A true result means the tap was handed off or dropped, so no profile is opened.
            if (requestContactSync((User2) entity)) {
                return;
            }
        }
        // Profile pages are gated by a feature flag, checked only after the sync request.
        if (!FlagManager.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            return;
        }

        if (entity instanceof Team2 || (entity instanceof BoardMember && ((BoardMember) entity).isInternalType())) {
            if (entity instanceof BoardMember) {
                ((BoardMember) entity).getGroup();
            } else {
                Team2 team = (Team2) entity;
            }
        } else if (entity instanceof User2) {//open profile
            User2 user = (User2) entity;
            // A user without an id cannot be opened.
            if (TextUtils.isEmpty(user.getUserId())) {
                return;
            }
            context.startActivity(ProfileDetailsActivity.createIntentWithOptions(context, user, true, true));
        } else if (entity instanceof BasicUser) {
            info.getUser();
        }
    }

    /**
     * Returns true without doing anything for external users, and true after passing the user's
     * unique id with no extra payload to a configured ExtraMessageHandler; it returns false only
     * when no handler is set, which lets openContactDetail continue.
     */
    public boolean requestContactSync(User2 user) {
        if (user.isExternal()) {
            return true;
        }
        ExtraMessageHandler handler = MeetConfigManager.getExtraMessageHandler();
        if (handler != null) {
            handler.onExtraMessage(user.getUniqueId(), null);
            return true;
        }
        return false;
    }

    private void removeContact(ContactInfo info) {
        // The listener hears about the removal while the contact is still in the adapter; the list
        // is then re-sorted and redrawn.
        if (listener != null) {
            listener.onContactRemoved(info);
        }
        adapter.removeItem(info);
        adapter.sortItems();
        refreshViews();
    }

    public List<ContactInfo> getContacts() {
        // Only selected entries are returned, not every contact shown.
        if (adapter != null) {
            return adapter.getSelectedItems();
        }
        return null;
    }
}
