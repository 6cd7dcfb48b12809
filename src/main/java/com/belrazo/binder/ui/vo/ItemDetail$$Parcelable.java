/*
 * Parcels an ItemDetail as a null marker followed by four fields: the key string, the checked flag
 * as an int, the description string and the label string. The Parcel constructor reads them back
 * in the same order into a new ItemDetail, and getParcel exposes the result to Parcels.unwrap.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemDetail$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<ItemDetail> {

    private ItemDetail value;

    public ItemDetail$$Parcelable(Parcel parcel) {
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

    private void writeValue(ItemDetail itemDetail, Parcel parcel, int flags) {
        parcel.writeString(itemDetail.getKey());
        // A boolean is stored as the int 1 or 0. The reader treats only 1 as checked, so any other
        // int reads back as unchecked.
        parcel.writeInt(itemDetail.isChecked() ? 1 : 0);
        parcel.writeString(itemDetail.getDescription());
        parcel.writeString(itemDetail.getLabel());
    }

    private ItemDetail readFromParcel(Parcel parcel) {
        ItemDetail itemDetail;
            itemDetail = new ItemDetail();
        // The four reads must follow the write order exactly: key, checked, description, label. A
        // mismatch would shift every later field.
        itemDetail.setKey(parcel.readString());
        itemDetail.setChecked(parcel.readInt() == 1);
        itemDetail.setDescription(parcel.readString());
        itemDetail.setLabel(parcel.readString());
        return itemDetail;
    }


    public int describeContents() {
        return 0;
    }

    public ItemDetail$$Parcelable(ItemDetail itemDetail$$0) {
        this.value = itemDetail$$0;
    }

    @Override
    public ItemDetail getParcel() {
        return value;
    }

    public static final ParcelCreator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator<ItemDetail$$Parcelable> {
        @Override
        public ItemDetail$$Parcelable createFromParcel(Parcel parcel) {
            return new ItemDetail$$Parcelable(parcel);
        }

        @Override
        public ItemDetail$$Parcelable[] newArray(int size) {
            return new ItemDetail$$Parcelable[size];
        }
    }
}
