/*
 * Wraps a TeamVO for Parcel transport. It writes a presence marker, then the title and the id, and
 * reads the same sequence back in the Parcel constructor invoked by CREATOR.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class TeamVO$$Parcelable implements Parcelable, ParcelWrapper<TeamVO> {
    private TeamVO item;
    /**
     * Required by the Parcelable contract under exactly this name and modifiers.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();

    @Override
    public TeamVO getParcel() {
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class ParcelCreator implements Creator<TeamVO$$Parcelable> {
        @Override
        public TeamVO$$Parcelable createFromParcel(Parcel parcel) {
            return new TeamVO$$Parcelable(parcel);
        }

        @Override
        public TeamVO$$Parcelable[] newArray(int i) {
            return new TeamVO$$Parcelable[i];
        }
    }

    public TeamVO$$Parcelable(Parcel parcel) {
        // -1 means null; any other marker leads readItem to read two strings.
        item = parcel.readInt() == -1 ? null : readItem(parcel);
    }

    private TeamVO readItem(Parcel parcel) {
        TeamVO item = new TeamVO();
        // Title then id, in step with writeItem; the two sides must change together.
        item.setTitle(parcel.readString());
        item.setId(parcel.readString());
        return item;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (item == null) {
            // The marker alone stands for null, with no strings after it.
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeItem(item, parcel, flags);
        }
    }

    private void writeItem(TeamVO item, Parcel parcel, int flags) {
        parcel.writeString(item.getTitle());
        parcel.writeString(item.getId());
    }

    public TeamVO$$Parcelable(TeamVO item) {
        this.item = item;
    }
}
