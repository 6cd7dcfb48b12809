/*
 * Abstract base keeping a title and a ContactFilter for presenters that receive ContactManager
 * contact callbacks.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.core.ContactManager;

public abstract class BasePresenter implements ContactManager.ContactsCallback {
    String title;
    ContactFilter item;

    public BasePresenter(String title, ContactFilter item) {
        this.title = title;
        this.item = item;
    }
}
