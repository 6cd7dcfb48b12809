/*
 * Wraps a User2 with per-row selected and enabled flags for a contact list. Instances come only
 * from of(), and equals and hashCode use just the user id, so the flags never affect list lookups.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.User2;

import java.util.Objects;

public class ContactItem<T extends User2> {
    private T contact;
    private boolean selected = false;
    private boolean enabled = true;

    private ContactItem(T user) {
        setContact(user);
    }

    public T getContact() {
        return contact;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactItem)) {
            return false;
        }
        // Two items holding different User2 objects with the same user id are equal, even if their
        // selected or enabled flags differ.
        return Objects.equals(getContact().getUserId(), ((ContactItem) o).contact.getUserId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getContact().getUserId());
    }

    private void setContact(T contact) {
        this.contact = contact;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns null for null input or for any entity that is not a User2.
     */
    public static ContactItem of(EntityBase entity) {
        if (entity == null) {
            return null;
        }
        if (entity instanceof User2) {
            return new ContactItem((User2) entity);
        }

        return null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
