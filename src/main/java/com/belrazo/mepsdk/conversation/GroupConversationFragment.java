/*
 * Builds the group-conversation picker: a contact picker child fragment above an MXAddMemberLayout
 * strip of chosen members. Picks arrive through onContactAdded and are forwarded to the strip, and
 * the strip's change events are passed on to the GroupConversationListener. Search text and search
 * visibility go straight to the picker. getMembers reads the picker's selection, not the strip.
 * The strip is released in onDestroy.
 */
package com.belrazo.mepsdk.conversation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.picker.ContactPicker;
import com.belrazo.mepsdk.picker.ContactPickerFragment;
import com.belrazo.mepsdk.widget.MXAddMemberLayout;
import com.belrazo.util.Log;

import java.util.List;

public class GroupConversationFragment extends BaseFragment
        implements GroupConversationView, ContactPicker.Listener {
    public static final String TAG = GroupConversationFragment.class.getName();

    private ContactPicker contactsController;
    private MXAddMemberLayout addMemberLayout;

    private Fragment childFragment;
    private GroupConversationView.GroupConversationListener listener;

    public static Fragment newInstance() {
        Fragment fragment = new GroupConversationFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // mRootView is inherited from BaseFragment and is set here so the base class can reach the
        // inflated layout.
        mRootView = inflater.inflate(R.layout.fragment_group_conversation, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (addMemberLayout != null) {
            addMemberLayout.release();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // After recreation the child fragment manager restores the picker, so a new one is added
        // only when none exists; this avoids stacking two pickers.
        childFragment = getChildFragmentManager().findFragmentById(R.id.layout_fragment);
        if (null == childFragment) {
            childFragment = ContactPickerFragment.newInstance(1, 1);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.layout_fragment, childFragment);
            ft.commit();
        }
        // The child must implement ContactPicker. The listener is set again on every view
        // creation, because a restored picker does not keep its old listener.
        contactsController = (ContactPicker) childFragment;
        contactsController.setListener(this);
        addMemberLayout = (MXAddMemberLayout) view.findViewById(R.id.rv_added_members);
        addMemberLayout.setOnContactsListener(new MXAddMemberLayout.OnContactsListener() {
            @Override
            public void onContactsChanged() {
                if (listener != null) {
                    listener.onContactsChanged();
                }
            }
        });
        addMemberLayout.setContactListController(contactsController);
        // Restore contacts that were already selected in the picker
        if (contactsController != null) {
            List<ContactInfo> selectedContacts = contactsController.getSelectedContacts();
            if (selectedContacts != null && !selectedContacts.isEmpty()) {
                for (ContactInfo info : selectedContacts) {
                    // Restored selections go through the same onContactItemClick path as live
                    // picks, so the strip rebuilds its rows.
                    addMemberLayout.onContactItemClick(info);
                }
            }
        }
    }

    @Override
    public void setListener3(GroupConversationListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSearchText(String text) {
        // childFragment is set only in onViewCreated, so search calls made before then are
        // ignored.
        if (childFragment != null) {
            ((ContactPickerFragment) childFragment).onSearchKeywordChanged(text);
        }
    }

    @Override
    public void setSearchEnabled(boolean enable) {
        if (childFragment != null) {
            ((ContactPickerFragment) childFragment).showSearch(enable);
        }
    }

    @Override
    public List<ContactInfo> getMembers() {
        if (contactsController != null) {
            // Returns null until the view has been created, and the picker's own selection after
            // that.
            return contactsController.getSelectedContacts();
        }
        return null;
    }

    @Override
    public void onContactAdded(ContactInfo contact) {
        if (null == contact) {
            Log.w(TAG, "onContactItemClick: invalid contact!");
            return;
        }
        // The strip handles each pick; the action view collapses only when the contact is now
        // selected, so a deselect leaves it open.
        addMemberLayout.onContactItemClick(contact);
        if (listener != null) {
            if (contact.isSelected()) {
                listener.collapseActionView();
            }
        }
    }

    @Override
    public void onReadyChanged(boolean ready) {

    }
}
