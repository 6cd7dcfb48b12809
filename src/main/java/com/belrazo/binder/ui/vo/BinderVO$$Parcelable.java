/*
 * Carries a BinderVO across an Android Parcel. The public constructor wraps an existing instance,
 * writeToParcel flattens it, CREATOR rebuilds a new wrapper from a parcel, and getParcel hands
 * back the wrapped or rebuilt object. On the wire the value is a presence int followed by the
 * title and then the id as strings.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class BinderVO$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<BinderVO> {

    private BinderVO value;

    public BinderVO$$Parcelable(Parcel parcel) {
        // A -1 marker means a null BinderVO was written. Any other int counts as present, and the
        // two strings are then read.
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

    private void writeValue(BinderVO binderVO, Parcel parcel, int flags) {
        // The title comes first and the id second. readFromParcel relies on this order, so
        // changing only one side would put each string into the other field.
        parcel.writeString(binderVO.getTitle());
        parcel.writeString(binderVO.getId());
    }

    private BinderVO readFromParcel(Parcel parcel) {
        BinderVO binderVO;
            binderVO = new BinderVO();
        binderVO.setTitle(parcel.readString());
        binderVO.setId(parcel.readString());
        return binderVO;
    }


    public int describeContents() {
        return 0;
    }

    public BinderVO$$Parcelable(BinderVO binderVO$$0) {
        this.value = binderVO$$0;
    }

    @Override
    public BinderVO getParcel() {
        return value;
    }

    public static final ParcelCreator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator<BinderVO$$Parcelable> {
        @Override
        public BinderVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderVO$$Parcelable(parcel);
        }

        @Override
        public BinderVO$$Parcelable[] newArray(int size) {
            return new BinderVO$$Parcelable[size];
        }
    }
}
