/*
 * Lets a host drive a contact picker: register a listener, add typed email or phone entries,
 * remove contacts and read the selection back.
 */
package com.belrazo.mepsdk.picker;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface ContactPicker {
    void setListener(Listener listener);

    void removeContact(ContactInfo contactInfo);

    List<ContactInfo> getSelectedContacts();

    void addEmailContact(String emailAddr);

    void addPhoneNumber(String phoneNumber);

    interface Listener {
        void onContactAdded(ContactInfo data);

        void onReadyChanged(boolean ready);
    }
}
