/*
 * Wraps an IdTitlePair so it can pass through an Android Parcel. writeToParcel emits a null marker
 * and then the title and id strings. The Parcel constructor reads the same sequence into a new
 * IdTitlePair, which getParcel returns.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class IdTitlePair$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<IdTitlePair> {

    private IdTitlePair value;

    public IdTitlePair$$Parcelable(Parcel parcel) {
        // If -1 was written, the value stays null and nothing else is read. Otherwise exactly two
        // strings follow.
        value = parcel.readInt() == -1 ? null : readFromParcel(parcel);
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if (value == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeValue(value, parcel, flags);
        }
    }

    private void writeValue(IdTitlePair idTitlePair, Parcel parcel, int flags) {
        // readString returns null for a string written as null, so a null title or id survives the
        // round trip unchanged.
        parcel.writeString(idTitlePair.getTitle());
        parcel.writeString(idTitlePair.getId());
    }

    private IdTitlePair readFromParcel(Parcel parcel) {
        IdTitlePair idTitlePair;
            idTitlePair = new IdTitlePair();
        idTitlePair.setTitle(parcel.readString());
        idTitlePair.setId(parcel.readString());
        return idTitlePair;
    }


    public int describeContents() {
        return 0;
    }

    public IdTitlePair$$Parcelable(IdTitlePair idTitlePair$$0) {
        this.value = idTitlePair$$0;
    }

    @Override
    public IdTitlePair getParcel() {
        return value;
    }

    public static final ParcelCreator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator<IdTitlePair$$Parcelable> {
        @Override
        public IdTitlePair$$Parcelable createFromParcel(Parcel parcel) {
            return new IdTitlePair$$Parcelable(parcel);
        }

        @Override
        public IdTitlePair$$Parcelable[] newArray(int size) {
            return new IdTitlePair$$Parcelable[size];
        }
    }
}
