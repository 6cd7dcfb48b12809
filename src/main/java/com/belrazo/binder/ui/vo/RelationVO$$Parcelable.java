/*
 * Wraps a RelationVO so it can be written to and read from an Android Parcel. writeToParcel emits
 * a marker, then the title, then the id, and the Parcel constructor reads the same sequence back
 * through CREATOR. getParcel returns the wrapped value, which may be null.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class RelationVO$$Parcelable implements Parcelable, ParcelWrapper<RelationVO> {
    private RelationVO item;
    /**
     * Found by name through reflection during unparcelling, so renaming it or making it non-static
     * breaks reading.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();

    @Override
    public RelationVO getParcel() {
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class ParcelCreator implements Creator<RelationVO$$Parcelable> {
        @Override
        public RelationVO$$Parcelable createFromParcel(Parcel parcel) {
            return new RelationVO$$Parcelable(parcel);
        }

        @Override
        public RelationVO$$Parcelable[] newArray(int i) {
            return new RelationVO$$Parcelable[i];
        }
    }

    public RelationVO$$Parcelable(Parcel parcel) {
        // -1 is the null marker; 1, as written by writeToParcel, means two strings follow.
        item = parcel.readInt() == -1 ? null : readItem(parcel);
    }

    private RelationVO readItem(Parcel parcel) {
        RelationVO item = new RelationVO();
        // Reads in the same title-then-id order that writeItem writes; reversing one side without
        // the other swaps the fields.
        item.setTitle(parcel.readString());
        item.setId(parcel.readString());
        return item;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (item == null) {
            // Null is encoded as a lone -1 with no strings after it.
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeItem(item, parcel, flags);
        }
    }

    private void writeItem(RelationVO item, Parcel parcel, int flags) {
        parcel.writeString(item.getTitle());
        parcel.writeString(item.getId());
    }

    public RelationVO$$Parcelable(RelationVO item) {
        this.item = item;
    }
}
