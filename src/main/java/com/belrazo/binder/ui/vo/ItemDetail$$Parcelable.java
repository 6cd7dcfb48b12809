package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parceler wrapper for ItemDetail. The field order is key, checked flag (1/0), description, label;
 * reading must follow the same order. A leading -1 encodes a null value.
 */
public class LocalContact$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<ItemDetail> {

    private ItemDetail value;

    public LocalContact$$Parcelable(Parcel parcel) {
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
        parcel.writeInt(itemDetail.isChecked() ? 1 : 0);
        parcel.writeString(itemDetail.getDescription());
        parcel.writeString(itemDetail.getLabel());
    }

    private ItemDetail readFromParcel(Parcel parcel) {
        ItemDetail itemDetail;
            itemDetail = new ItemDetail();
        itemDetail.setKey(parcel.readString());
        // Only 1 counts as checked.
        itemDetail.setChecked(parcel.readInt() == 1);
        itemDetail.setDescription(parcel.readString());
        itemDetail.setLabel(parcel.readString());
        return itemDetail;
    }


    public int describeContents() {
        return 0;
    }

    public LocalContact$$Parcelable(ItemDetail itemDetail$$0) {
        this.value = itemDetail$$0;
    }

    @Override
    public ItemDetail getParcel() {
        return value;
    }

    public static final ParcelCreator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator<LocalContact$$Parcelable> {
        @Override
        public LocalContact$$Parcelable createFromParcel(Parcel parcel) {
            return new LocalContact$$Parcelable(parcel);
        }

        @Override
        public LocalContact$$Parcelable[] newArray(int size) {
            return new LocalContact$$Parcelable[size];
        }
    }
}
