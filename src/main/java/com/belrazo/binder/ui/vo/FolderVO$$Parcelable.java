/*
 * Moves a FolderVO through an Android Parcel with Parceler's ParcelWrapper contract. The format is
 * a -1 or 1 null marker, then the title and id strings. Reading builds a fresh FolderVO through
 * its no-arg constructor and setters.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderVO$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<FolderVO> {

    private FolderVO value;

    public FolderVO$$Parcelable(Parcel parcel) {
        // The null marker must be consumed before readFromParcel runs, because readFromParcel
        // starts directly at the title string.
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

    private void writeValue(FolderVO folderVO, Parcel parcel, int flags) {
        // The write order of title then id must match the two readString calls in readFromParcel.
        parcel.writeString(folderVO.getTitle());
        parcel.writeString(folderVO.getId());
    }

    private FolderVO readFromParcel(Parcel parcel) {
        FolderVO folderVO;
            folderVO = new FolderVO();
        folderVO.setTitle(parcel.readString());
        folderVO.setId(parcel.readString());
        return folderVO;
    }


    public int describeContents() {
        return 0;
    }

    public FolderVO$$Parcelable(FolderVO folderVO$$0) {
        this.value = folderVO$$0;
    }

    @Override
    public FolderVO getParcel() {
        return value;
    }

    /**
     * Android finds this static CREATOR field by name when it rebuilds the wrapper from a parcel.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator<FolderVO$$Parcelable> {
        @Override
        public FolderVO$$Parcelable createFromParcel(Parcel parcel) {
            return new FolderVO$$Parcelable(parcel);
        }

        @Override
        public FolderVO$$Parcelable[] newArray(int size) {
            return new FolderVO$$Parcelable[size];
        }
    }
}
