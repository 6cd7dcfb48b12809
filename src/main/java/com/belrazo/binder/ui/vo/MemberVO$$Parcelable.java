/*
 * Makes a MemberVO parcelable by wrapping it. A presence marker goes first, then the title and the
 * id. The reading constructor consumes them in exactly that order, and CREATOR is the hook Android
 * uses to rebuild the wrapper.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class MemberVO$$Parcelable implements Parcelable, ParcelWrapper<MemberVO> {
    private MemberVO item;
    /**
     * Must remain a public static final field named CREATOR, because the Parcelable mechanism
     * looks it up by that name.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();

    @Override
    public MemberVO getParcel() {
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class ParcelCreator implements Creator<MemberVO$$Parcelable> {
        @Override
        public MemberVO$$Parcelable createFromParcel(Parcel parcel) {
            return new MemberVO$$Parcelable(parcel);
        }

        @Override
        public MemberVO$$Parcelable[] newArray(int i) {
            return new MemberVO$$Parcelable[i];
        }
    }

    public MemberVO$$Parcelable(Parcel parcel) {
        // -1 marks a null member; any other marker leads readItem to read two strings.
        item = parcel.readInt() == -1 ? null : readItem(parcel);
    }

    private MemberVO readItem(Parcel parcel) {
        MemberVO item = new MemberVO();
        // Order must mirror writeItem, title then id, or the values land in the wrong fields.
        item.setTitle(parcel.readString());
        item.setId(parcel.readString());
        return item;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (item == null) {
            // The -1 marker lets the reader know no strings follow.
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeItem(item, parcel, flags);
        }
    }

    private void writeItem(MemberVO item, Parcel parcel, int flags) {
        parcel.writeString(item.getTitle());
        parcel.writeString(item.getId());
    }

    public MemberVO$$Parcelable(MemberVO item) {
        this.item = item;
    }
}
