/*
 * Turns the shared contacts list into a picker that tracks three kinds of selection: users toggled
 * in the list, typed email addresses and typed phone numbers. onCreate reads the arguments set by
 * the factory methods, and those values then steer onItemsLoaded, which filters the loaded items
 * and pre-marks users who are already invited or were picked before. Each new pick, typed entry or
 * click is reported to the ContactPicker.Listener as a ContactInfo, and removeContact undoes a
 * pick according to its entity type. getSelectedContacts gathers users, emails and phone numbers
 * only when the choiceMode argument is 1.
 */
package com.belrazo.mepsdk.picker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.ItemDetail;
import com.belrazo.binder.ui.vo.LabeledSelection;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contacts.ContactItem;
import com.belrazo.mepsdk.contacts.ContactsFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class ContactPickerFragment extends ContactsFragment implements ContactPicker {
    public static final String TAG25 = ContactPickerFragment.class.getSimpleName();

    /**
     * Receives added or toggled contacts and readiness changes; every call site checks it for
     * null, so events raised before setListener are dropped.
     */
    private ContactPicker.Listener listener;
    /**
     * Users currently checked in the list, in the order they were picked; in choiceMode 0,
     * toggleSelection trims it to entries that are the last toggled user.
     */
    private List<User2> selectedMembers = new ArrayList<>();
    /**
     * addPhoneNumber keeps each description unique in this list.
     */
    private List<ItemDetail> phoneContacts = new ArrayList<>();
    /**
     * addEmailContact keeps each label unique in this list.
     */
    private List<LabeledSelection> emailContacts = new ArrayList<>();

    /**
     * Typed as Object because entries that are not MemberVO can arrive; onItemsLoaded drops those
     * from its working copy.
     */
    private List<Object> invitedMembers = null; //The already invited MemberVOs
    /**
     * Read only by addEmailContact, which refuses any address equal to a label here.
     */
    private List<LabeledSelection> invitedEmails = null; //The already invited Email
    /**
     * Read only by addPhoneNumber, which refuses any number equal to a description here.
     */
    private List<ItemDetail> invitedPhoneNums = null; //The already invited PhoneNums

    /**
     * Applied in onItemsLoaded, which removes such users from the loaded list rather than
     * disabling them.
     */
    private boolean excludeNoEmail = false; //if exclude the users without email

    private void onItemToggled(ContactItem item) {
        toggleSelection(item);
    }

    /**
     * Copies the item's current selected flag into selectedMembers and refreshes the adapter; it
     * does nothing before the adapter exists or for a null item.
     */
    private void toggleSelection(ContactItem item) {
        if (adapter == null || item == null) {
            return;
        }

        if (item.isSelected()) {
            selectedMembers.add(item.getContact());
        } else {
            selectedMembers.remove(item.getContact());
        }

        // In choiceMode 0 only one pick is kept, compared by object identity: with [A] selected,
        // checking B gives [A, B], then A is dropped to leave [B] and every other row is
        // unchecked. Unchecking B leaves the list empty.
        if (getSelectionMode() == 0) {
            Iterator<User2> sel = selectedMembers.iterator();
            while (sel.hasNext()) {
                if (sel.next() != item.getContact()) {
                    sel.remove();
                }
            }
            for (ContactItem other : adapter.getItems()) {
                if (other.getContact() != item.getContact()) {
                    other.setSelected(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets only the choiceMode and contact_type arguments, so no invited lists or exclusion flags
     * reach onCreate.
     */
    public static Fragment newInstance(int choiceMode, int type) {
        Fragment f = new ContactPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("choiceMode", choiceMode);
        bundle.putInt("contact_type", type);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Writes the two keys into the caller's bundle when one is given, so the invited lists and
     * exclusion flags it already holds reach onCreate as well; a null bundle is replaced by an
     * empty one.
     */
    public static Fragment newInstanceWithArgs(Bundle args, int choiceMode, int type) {
        Bundle bundle = args != null ? args : new Bundle();
        Fragment f = new ContactPickerFragment();
        bundle.putInt("choiceMode", choiceMode);
        bundle.putInt("contact_type", type);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Accepts the text without format checks and silently ignores a number equal to an invited or
     * already added description; otherwise it stores the number and reports it as selected.
     */
    @Override
    public void addPhoneNumber(String phoneNumber) {
        if (invitedPhoneNums != null) {
            for (ItemDetail detail : invitedPhoneNums) {
                if (TextUtils.equals(detail.getDescription(), phoneNumber)) {
                    return;
                }
            }
        }

        for (ItemDetail contact : phoneContacts) {
            if (TextUtils.equals(contact.getDescription(), phoneNumber)) {
                return;
            }
        }

        ItemDetail itemDetail = new ItemDetail();
        itemDetail.setDescription(phoneNumber);
        ContactInfo<ItemDetail> data = ContactInfo.fromLocalContact(itemDetail);
        data.setSelected(true);
        // The stored ItemDetail is the entity inside the reported ContactInfo, so passing that
        // ContactInfo back to removeContact finds it in phoneContacts.
        phoneContacts.add(itemDetail);
        if (listener != null) {
            listener.onContactAdded(data);
        }
    }

    @Override
    protected void updateEmptyState() {
        super.updateEmptyState();
        // Ready is reported as true when the adapter holds contacts, not only headers, false
        // otherwise, every time the empty state is refreshed.
        if (adapter != null && !adapter.containsOnlyHeaders()) {
            if (listener != null) {
                listener.onReadyChanged(true);
            }
        } else {
            if (listener != null) {
                listener.onReadyChanged(false);
            }
        }
    }

    /**
     * Missing arguments or a missing choiceMode key give -1, which matches neither mode 0 in
     * toggleSelection nor mode 1 in getSelectedContacts.
     */
    @Override
    public int getSelectionMode() {
        if (getArguments() == null) {
            return -1;
        }
        return getArguments().getInt("choiceMode", -1);
    }

    /**
     * Adjusts the loaded items in place before they are shown. Excluded items are removed from
     * models itself, while the invited and selected lists are worked on as copies, so the fields
     * stay unchanged.
     */
    @Override
    public void onItemsLoaded(List<ContactItem> models) {
        List<Object> members =
                invitedMembers != null ? new ArrayList<>(invitedMembers) : new ArrayList<>();
        List<User2> selected = new ArrayList<>(selectedMembers);

        Iterator<ContactItem> it = models.iterator();
        while (it.hasNext()) {
            ContactItem item = it.next();
            User2 user = item.getContact();
            // Exclusions run before any matching, so a removed user is never marked as invited or
            // selected.
            if (excludeNoEmail && (user.getEmail() == null || TextUtils.isEmpty(user.getEmail()))) {
                it.remove();
                continue;
            }

            // skipCurrentUser is set from contact_exclude_pending in onCreate; when it is set, any
            // Stage user whose status is not 40 is removed.
            if (skipCurrentUser && (user instanceof Stage
                    && ((Stage) user).getStatus() != 40)) {
                it.remove();
                continue;
            }

            // A match is the same object, equal non-empty user ids, or equal non-empty emails. A
            // matched row is shown checked and disabled, and the invited entry is consumed, so it
            // marks only the first matching item. Entries that are not MemberVO are discarded on
            // the first pass.
            Iterator<Object> it2 = members.iterator();
            while (it2.hasNext()) {
                Object vo = it2.next();
                if (!(vo instanceof MemberVO)) {
                    it2.remove();
                    continue;
                }
                User2 member = ((MemberVO) vo).toUser();
                if (user == member || (!TextUtils.isEmpty(user.getUserId()) && !TextUtils.isEmpty(member.getUserId()) && TextUtils.equals(user.getUserId(), member.getUserId())) || (!TextUtils.isEmpty(user.getEmail()) && !TextUtils.isEmpty(member.getEmail()) && TextUtils.equals(user.getEmail(), member.getEmail()))) {
                    item.setSelected(true);
                    item.setEnabled(false);
                    it2.remove();
                }
            }

            // Earlier picks use the same three-way match but leave the row enabled, so it can
            // still be unchecked; each pick marks only the first matching item.
            Iterator<User2> it3 = selected.iterator();
            while (it3.hasNext()) {
                User2 sUser = it3.next();
                if (user == sUser || (!TextUtils.isEmpty(user.getUserId()) && !TextUtils.isEmpty(sUser.getUserId()) && TextUtils.equals(user.getUserId(), sUser.getUserId())) || (!TextUtils.isEmpty(user.getEmail()) && !TextUtils.isEmpty(sUser.getEmail()) && TextUtils.equals(user.getEmail(), sUser.getEmail()))) {
                    item.setSelected(true);
                    it3.remove();
                }
            }

            // Social users are disabled whether or not they matched above.
            if (user.hasSocial()) {
                item.setEnabled(false);
            }
        }
    }

    /**
     * Only choiceMode 1 returns entries: users first, then emails, then phone numbers. Any other
     * mode returns an empty list even when entries were added.
     */
    @Override
    public List<ContactInfo> getSelectedContacts() {
        List<ContactInfo> selContacts = new ArrayList<>();
        if (getSelectionMode() == 1) {
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                for (User2 user : selectedMembers) {
                    selContacts.add(ContactInfo.fromUser(user));
                }
            }
            //include the emails
            if (emailContacts != null && !emailContacts.isEmpty()) {
                for (LabeledSelection selection : emailContacts) {
                    selContacts.add(ContactInfo.fromGoogleContact(selection));
                }
            }
            //Include phone numbers
            if (phoneContacts != null && !phoneContacts.isEmpty()) {
                for (ItemDetail detail : phoneContacts) {
                    selContacts.add(ContactInfo.fromLocalContact(detail));
                }
            }
        }
        return selContacts;
    }

    /**
     * The invite button decides what the text is by the subtitle: if it shows the phone-number
     * prompt, the text goes to addPhoneNumber, otherwise to addEmailContact, which validates it.
     * Clicks on other views go to the base handler.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.invite_text) {
            String text = emailText.getText().toString();
            if (TextUtils.equals(subtitleText.getText(), getResources().getString(R.string.Type_phone_number_to_invite))) {
                addPhoneNumber(text);
            } else {
                addEmailContact(text);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Each invited list is unwrapped with Parceler only when its key is present; an absent key
     * leaves the field null, and the matching duplicate check is then skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("extra_invited_members")) {
                invitedMembers = (List<Object>) Parcels.unwrap(getArguments().getParcelable("extra_invited_members"));
            }
            if (args.containsKey("extra_invited_emails")) {
                invitedEmails = (List<LabeledSelection>) Parcels.unwrap(getArguments().getParcelable("extra_invited_emails"));
            }
            if (args.containsKey("extra_invited_phone_nums")) {
                invitedPhoneNums = (List<ItemDetail>) Parcels.unwrap(getArguments().getParcelable("extra_invited_phone_nums"));
            }
            if (args.containsKey("contact_exclude_noemail")) {
                excludeNoEmail = args.getBoolean("contact_exclude_noemail", false);
            }

            // Unlike excludeNoEmail, skipCurrentUser is assigned whenever arguments exist and
            // falls back to false when the key is missing.
            skipCurrentUser = args.getBoolean("contact_exclude_pending", false);
        }
    }

    /**
     * Drops text that InputValidator rejects as an email, then drops addresses whose label exactly
     * equals an invited or already added one; a new address is stored and reported as selected.
     */
    @Override
    public void addEmailContact(String email) {
        if (!InputValidator.isEmail(email)) {
            return;
        }

        if (invitedEmails != null) {
            for (LabeledSelection selection : invitedEmails) {
                if (TextUtils.equals(selection.getLabel(), email)) {
                    return;
                }
            }
        }

        for (LabeledSelection contact : emailContacts) {
            if (TextUtils.equals(contact.getLabel(), email)) {
                return;
            }
        }

        LabeledSelection newEmail = new LabeledSelection();
        newEmail.setLabel(email);
        ContactInfo<LabeledSelection> data = ContactInfo.fromGoogleContact(newEmail);
        data.setSelected(true);
        emailContacts.add(newEmail);
        if (listener != null) {
            listener.onContactAdded(data);
        }
    }

    @Override
    public void setListener(ContactPicker.Listener listener) {
        this.listener = listener;
    }

    /**
     * Dispatches on the entity type: users are unselected in both the list and the adapter, emails
     * and phone numbers are removed from their lists by equals, and any other entity is ignored.
     */
    @Override
    public void removeContact(ContactInfo contact) {
        Object entity = contact.getEntity();
        if (entity instanceof User2) {
            if (selectedMembers != null) {
                User2 user = (User2) contact.getEntity();
                // A plain remove compares with equals; if that finds nothing, the first entry with
                // the same non-empty user id is removed instead, for example when the ContactInfo
                // wraps a different User2 object for the same user.
                if (!selectedMembers.remove(user)) {
                    Iterator it = selectedMembers.iterator();
                    while (it.hasNext()) {
                        User2 data = (User2) it.next();
                        if (!TextUtils.isEmpty(user.getUserId()) && TextUtils.equals(user.getUserId(), data.getUserId())) {
                            it.remove();
                            break;
                        }
                    }
                }
                if (adapter != null) {
                    for (ContactItem item : adapter.getItems()) {
                        // Rows are matched by object identity or equal user id, so every row for
                        // that user is unchecked.
                        if (item.getContact() == user || TextUtils.equals(item.getContact().getUserId(), user.getUserId())) {
                            item.setSelected(false);
                        }
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (entity instanceof LabeledSelection) {
            emailContacts.remove(entity);
        } else if (entity instanceof ItemDetail) {
            phoneContacts.remove(entity);
        }
    }

    /**
     * Disabled rows, such as invited or social users, raise no event; for other rows the current
     * selected flag is reported, and selectedMembers is left unchanged.
     */
    @Override
    public void onContactClick(ContactItem contact) {
        if (!contact.isEnabled()) {
            return;
        }

        if (listener != null) {
            ContactInfo<User2> info = ContactInfo.fromUser(contact.getContact());
            info.setSelected(contact.isSelected());
            listener.onContactAdded(info);
        }
    }

    /**
     * selectedMembers is updated before the listener fires, so a listener that calls
     * getSelectedContacts sees the change; the item's own flag is reported, not the isSelected
     * argument.
     */
    @Override
    public void onSelectionChanged(ContactItem item, boolean isSelected) {
        onItemToggled(item);
        if (listener != null) {
            ContactInfo<User2> info = ContactInfo.fromUser(item.getContact());
            info.setSelected(item.isSelected());
            listener.onContactAdded(info);
        }
    }

}
