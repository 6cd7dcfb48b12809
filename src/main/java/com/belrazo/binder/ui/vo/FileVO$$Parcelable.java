/*
 * Wraps a FileVO so it can travel in an Android Parcel. writeToParcel puts an int marker, -1 for
 * null and 1 otherwise, then writeVO adds title and id; the Parcel constructor, reached through
 * CREATOR, reads the marker and rebuilds the object with readVO in that same order. getParcel
 * hands back the held object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class FileVO$$Parcelable
    implements Parcelable, ParcelWrapper<FileVO>
{

    public FileVO$$Parcelable(Parcel parcel)
    {
        FileVO filevo = null;
        if(parcel.readInt() != -1)
            filevo = readVO(parcel);
        vo = filevo;
    }

    public FileVO$$Parcelable(FileVO filevo)
    {
        vo = filevo;
    }

    private FileVO readVO(Parcel parcel)
    {
        FileVO filevo = new FileVO();
        filevo.setTitle(parcel.readString());
        filevo.setId(parcel.readString());
        return filevo;
    }

    private void writeVO(FileVO filevo, Parcel parcel, int i)
    {
        parcel.writeString(filevo.getTitle());
        parcel.writeString(filevo.getId());
    }

    @Override
    public FileVO getParcel()
    {
        return vo;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // A null vo writes only the -1 marker and no fields, which the Parcel constructor matches
        // by skipping readVO.
        if(vo == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            writeVO(vo, parcel, i);
        }
    }

    public static final ParcelCreator CREATOR = new ParcelCreator();
    private FileVO vo;

    public static final class ParcelCreator
        implements android.os.Parcelable.Creator<FileVO$$Parcelable>
    {
        public FileVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new FileVO$$Parcelable(parcel);
        }

        public FileVO$$Parcelable[] newArray(int i)
        {
            // Returns i null slots, e.g. newArray(3) gives three nulls.
            return new FileVO$$Parcelable[i];
        }

    }

}
