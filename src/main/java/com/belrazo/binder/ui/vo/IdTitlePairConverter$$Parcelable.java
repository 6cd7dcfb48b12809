/*
 * Serializes an IdTitlePairConverter to an Android Parcel and back, using the same layout as the
 * other Parceler wrappers here. That layout is an int that is -1 for null or 1 otherwise, then the
 * title, then the id. The value is wrapped by the one-argument constructor and read back through
 * getParcel.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class IdTitlePairConverter$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<IdTitlePairConverter> {

    private IdTitlePairConverter value;

    public IdTitlePairConverter$$Parcelable(Parcel parcel) {
        // Unlike 1 for a present value, -1 short-circuits the read, so a null wrapped value
        // rebuilds as null instead of as an empty object.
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

    private void writeValue(IdTitlePairConverter idTitlePairConverter, Parcel parcel, int flags) {
        // Only title and id are written, so anything else held by the object is not restored after
        // unparceling.
        parcel.writeString(idTitlePairConverter.getTitle());
        parcel.writeString(idTitlePairConverter.getId());
    }

    private IdTitlePairConverter readFromParcel(Parcel parcel) {
        IdTitlePairConverter idTitlePairConverter;
            idTitlePairConverter = new IdTitlePairConverter();
        idTitlePairConverter.setTitle(parcel.readString());
        idTitlePairConverter.setId(parcel.readString());
        return idTitlePairConverter;
    }


    public int describeContents() {
        return 0;
    }

    public IdTitlePairConverter$$Parcelable(IdTitlePairConverter idTitlePairConverter$$0) {
        this.value = idTitlePairConverter$$0;
    }

    @Override
    public IdTitlePairConverter getParcel() {
        return value;
    }

    /**
     * CREATOR's newArray only allocates an empty array of the given size. Android fills it element
     * by element.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator<IdTitlePairConverter$$Parcelable> {
        @Override
        public IdTitlePairConverter$$Parcelable createFromParcel(Parcel parcel) {
            return new IdTitlePairConverter$$Parcelable(parcel);
        }

        @Override
        public IdTitlePairConverter$$Parcelable[] newArray(int size) {
            return new IdTitlePairConverter$$Parcelable[size];
        }
    }
}
