package com.belrazo.mepsdk.chat;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * A contact picker that hands the whole selection over once the user confirms it.
 */
public interface ContactPicker {

    interface Listener {
        void onContactsSelected(List<ContactInfo> contacts);
    }

    interface ContactsCallback extends Listener {
    }

    void setListener(Listener listener);

    void setCallback(ContactsCallback callback);
}
