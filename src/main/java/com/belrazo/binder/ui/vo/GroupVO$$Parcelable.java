/*
 * Wraps a GroupVO so it can travel in an Android Parcel. writeToParcel puts an int marker, -1 for
 * null and 1 otherwise, then writeVO adds title and id; the Parcel constructor, reached through
 * CREATOR, reads the marker and rebuilds the object with readVO in that same order. getParcel
 * hands back the held object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class GroupVO$$Parcelable
    implements Parcelable, ParcelWrapper<GroupVO>
{

    public GroupVO$$Parcelable(Parcel parcel)
    {
        GroupVO groupvo = null;
        if(parcel.readInt() != -1)
            groupvo = readVO(parcel);
        vo = groupvo;
    }

    public GroupVO$$Parcelable(GroupVO groupvo)
    {
        // Holds the given object as is, null included; writeToParcel later turns null into the -1
        // marker.
        vo = groupvo;
    }

    private GroupVO readVO(Parcel parcel)
    {
        GroupVO groupvo = new GroupVO();
        groupvo.setTitle(parcel.readString());
        groupvo.setId(parcel.readString());
        return groupvo;
    }

    private void writeVO(GroupVO groupvo, Parcel parcel, int i)
    {
        parcel.writeString(groupvo.getTitle());
        parcel.writeString(groupvo.getId());
    }

    @Override
    public GroupVO getParcel()
    {
        // Returns the same instance that was passed in or rebuilt, with no copy.
        return vo;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        if(vo == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            writeVO(vo, parcel, i);
        }
    }

    public static final ParcelCreator CREATOR = new ParcelCreator();
    private GroupVO vo;

    public static final class ParcelCreator
        implements android.os.Parcelable.Creator<GroupVO$$Parcelable>
    {
        public GroupVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new GroupVO$$Parcelable(parcel);
        }

        public GroupVO$$Parcelable[] newArray(int i)
        {
            return new GroupVO$$Parcelable[i];
        }

    }

}
