package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class TodoVO$$Parcelable
    implements Parcelable, ParcelWrapper<TodoVO>
{

    public TodoVO$$Parcelable(Parcel parcel)
    {
        TodoVO todovo = null;
        if(parcel.readInt() != -1)
            todovo = readVO(parcel);
        vo = todovo;
    }

    public TodoVO$$Parcelable(TodoVO todovo)
    {
        // Stores the argument as is, null allowed.
        vo = todovo;
    }

    private TodoVO readVO(Parcel parcel)
    {
        TodoVO todovo = new TodoVO();
        // Title then id, mirroring writeVO; a null title written out reads back as null.
        todovo.setTitle(parcel.readString());
        todovo.setId(parcel.readString());
        return todovo;
    }

    private void writeVO(TodoVO todovo, Parcel parcel, int i)
    {
        parcel.writeString(todovo.getTitle());
        parcel.writeString(todovo.getId());
    }

    @Override
    public TodoVO getParcel()
    {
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
    private TodoVO vo;

    public static final class ParcelCreator
        implements android.os.Parcelable.Creator<TodoVO$$Parcelable>
    {
        public TodoVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new TodoVO$$Parcelable(parcel);
        }

        public TodoVO$$Parcelable[] newArray(int i)
        {
            // Returns i null slots.
            return new TodoVO$$Parcelable[i];
        }

    }

}
