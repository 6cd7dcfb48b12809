/*
 * Wraps a PageVO so it can travel in an Android Parcel. writeToParcel puts an int marker, -1 for
 * null and 1 otherwise, then writeVO adds title and id; the Parcel constructor, reached through
 * CREATOR, reads the marker and rebuilds the object with readVO in that same order. getParcel
 * hands back the held object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class PageVO$$Parcelable
    implements Parcelable, ParcelWrapper<PageVO>
{

    public PageVO$$Parcelable(Parcel parcel)
    {
        PageVO pagevo = null;
        if(parcel.readInt() != -1)
            pagevo = readVO(parcel);
        vo = pagevo;
    }

    public PageVO$$Parcelable(PageVO pagevo)
    {
        vo = pagevo;
    }

    private PageVO readVO(Parcel parcel)
    {
        PageVO pagevo = new PageVO();
        pagevo.setTitle(parcel.readString());
        pagevo.setId(parcel.readString());
        return pagevo;
    }

    private void writeVO(PageVO pagevo, Parcel parcel, int i)
    {
        parcel.writeString(pagevo.getTitle());
        parcel.writeString(pagevo.getId());
    }

    @Override
    public PageVO getParcel()
    {
        return vo;
    }

    public int describeContents()
    {
        // Zero: no file descriptors in the data.
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // The flags value i goes to writeVO unchanged; the layout is marker, then title, then id,
        // e.g. 1, "Intro", "p7".
        if(vo == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            writeVO(vo, parcel, i);
        }
    }

    public static final ParcelCreator CREATOR = new ParcelCreator();
    private PageVO vo;

    public static final class ParcelCreator
        implements android.os.Parcelable.Creator<PageVO$$Parcelable>
    {
        public PageVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new PageVO$$Parcelable(parcel);
        }

        public PageVO$$Parcelable[] newArray(int i)
        {
            return new PageVO$$Parcelable[i];
        }

    }

}
