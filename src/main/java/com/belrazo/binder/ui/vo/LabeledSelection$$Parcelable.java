/*
 * Parcels a LabeledSelection as a null marker, then its key string, the selected flag as an int
 * and its label string. A new instance is rebuilt from those values in the same order. ContactInfo
 * wraps a LabeledSelection entity with Parcels.wrap and unwraps it on the way back.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class LabeledSelection$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<LabeledSelection> {

    private LabeledSelection value;

    public LabeledSelection$$Parcelable(Parcel parcel) {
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

    private void writeValue(LabeledSelection labeledSelection, Parcel parcel, int flags) {
        parcel.writeString(labeledSelection.getKey());
        // A true selection is written as 1 and false as 0. readFromParcel sets selected only when
        // it reads exactly 1.
        parcel.writeInt(labeledSelection.isSelected() ? 1 : 0);
        parcel.writeString(labeledSelection.getLabel());
    }

    private LabeledSelection readFromParcel(Parcel parcel) {
        LabeledSelection labeledSelection;
            labeledSelection = new LabeledSelection();
        // Reading starts with the key because writeValue wrote the key first. The flag and then
        // the label follow.
        labeledSelection.setKey(parcel.readString());
        labeledSelection.setSelected(parcel.readInt() == 1);
        labeledSelection.setLabel(parcel.readString());
        return labeledSelection;
    }


    public int describeContents() {
        return 0;
    }

    public LabeledSelection$$Parcelable(LabeledSelection labeledSelection$$0) {
        this.value = labeledSelection$$0;
    }

    @Override
    public LabeledSelection getParcel() {
        return value;
    }

    public static final ParcelCreator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator<LabeledSelection$$Parcelable> {
        @Override
        public LabeledSelection$$Parcelable createFromParcel(Parcel parcel) {
            return new LabeledSelection$$Parcelable(parcel);
        }

        @Override
        public LabeledSelection$$Parcelable[] newArray(int size) {
            return new LabeledSelection$$Parcelable[size];
        }
    }
}
