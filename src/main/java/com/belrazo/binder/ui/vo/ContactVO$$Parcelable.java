/*
 * Lets a ContactVO travel inside an Android Parcel by wrapping it. writeToParcel writes a presence
 * marker followed by the title and the id. The Parcel constructor, reached through CREATOR, reads
 * them back in the same order, and getParcel hands out the wrapped or rebuilt object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ContactVO$$Parcelable implements Parcelable, ParcelWrapper<ContactVO> {
    private ContactVO item;
    /**
     * Android finds this static CREATOR field by name when unparcelling, so it has to stay public,
     * static and final.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();

    @Override
    public ContactVO getParcel() {
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class ParcelCreator implements Creator<ContactVO$$Parcelable> {
        @Override
        public ContactVO$$Parcelable createFromParcel(Parcel parcel) {
            return new ContactVO$$Parcelable(parcel);
        }

        @Override
        public ContactVO$$Parcelable[] newArray(int i) {
            return new ContactVO$$Parcelable[i];
        }
    }

    public ContactVO$$Parcelable(Parcel parcel) {
        // A marker of -1 means the wrapped item was null; any other value means a title and an id
        // follow.
        item = parcel.readInt() == -1 ? null : readItem(parcel);
    }

    private ContactVO readItem(Parcel parcel) {
        ContactVO item = new ContactVO();
        // Reads the title before the id, matching writeItem; if either side changed its order, the
        // two fields would come back swapped.
        item.setTitle(parcel.readString());
        item.setId(parcel.readString());
        return item;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (item == null) {
            // Writes -1 for a null item so the reader skips the two strings.
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeItem(item, parcel, flags);
        }
    }

    private void writeItem(ContactVO item, Parcel parcel, int flags) {
        parcel.writeString(item.getTitle());
        parcel.writeString(item.getId());
    }

    public ContactVO$$Parcelable(ContactVO item) {
        this.item = item;
    }
}
