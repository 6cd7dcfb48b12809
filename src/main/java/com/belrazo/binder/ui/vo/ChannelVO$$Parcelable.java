/*
 * Wraps a ChannelVO so it can travel in an Android Parcel. writeToParcel puts an int marker, -1
 * for null and 1 otherwise, then writeVO adds title and id; the Parcel constructor, reached
 * through CREATOR, reads the marker and rebuilds the object with readVO in that same order.
 * getParcel hands back the held object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ChannelVO$$Parcelable
    implements Parcelable, ParcelWrapper<ChannelVO>
{

    public ChannelVO$$Parcelable(Parcel parcel)
    {
        ChannelVO channelvo = null;
        if(parcel.readInt() != -1)
            channelvo = readVO(parcel);
        vo = channelvo;
    }

    public ChannelVO$$Parcelable(ChannelVO channelvo)
    {
        vo = channelvo;
    }

    /**
     * Reads title then id, the order writeVO writes them; both are strings, so swapping either
     * side would silently exchange the two values.
     */
    private ChannelVO readVO(Parcel parcel)
    {
        ChannelVO channelvo = new ChannelVO();
        channelvo.setTitle(parcel.readString());
        channelvo.setId(parcel.readString());
        return channelvo;
    }

    private void writeVO(ChannelVO channelvo, Parcel parcel, int i)
    {
        parcel.writeString(channelvo.getTitle());
        parcel.writeString(channelvo.getId());
    }

    @Override
    public ChannelVO getParcel()
    {
        return vo;
    }

    public int describeContents()
    {
        // Zero: the written data holds no file descriptors.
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
    private ChannelVO vo;

    public static final class ParcelCreator
        implements android.os.Parcelable.Creator<ChannelVO$$Parcelable>
    {
        public ChannelVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new ChannelVO$$Parcelable(parcel);
        }

        public ChannelVO$$Parcelable[] newArray(int i)
        {
            return new ChannelVO$$Parcelable[i];
        }

    }

}
