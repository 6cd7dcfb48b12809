/*
 * Wraps a SessionVO so it can travel in an Android Parcel. writeToParcel puts an int marker, -1
 * for null and 1 otherwise, then writeVO adds title and id; the Parcel constructor, reached
 * through CREATOR, reads the marker and rebuilds the object with readVO in that same order.
 * getParcel hands back the held object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class SessionVO$$Parcelable
    implements Parcelable, ParcelWrapper<SessionVO>
{

    public SessionVO$$Parcelable(Parcel parcel)
    {
        SessionVO sessionvo = null;
        // The marker is read first even when it is -1, so the Parcel position moves past it either
        // way; fields follow only for present objects.
        if(parcel.readInt() != -1)
            sessionvo = readVO(parcel);
        vo = sessionvo;
    }

    public SessionVO$$Parcelable(SessionVO sessionvo)
    {
        vo = sessionvo;
    }

    private SessionVO readVO(Parcel parcel)
    {
        SessionVO sessionvo = new SessionVO();
        sessionvo.setTitle(parcel.readString());
        sessionvo.setId(parcel.readString());
        return sessionvo;
    }

    private void writeVO(SessionVO sessionvo, Parcel parcel, int i)
    {
        parcel.writeString(sessionvo.getTitle());
        parcel.writeString(sessionvo.getId());
    }

    @Override
    public SessionVO getParcel()
    {
        // Null when -1 was read from the Parcel.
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
    private SessionVO vo;

    public static final class ParcelCreator
        implements android.os.Parcelable.Creator<SessionVO$$Parcelable>
    {
        public SessionVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new SessionVO$$Parcelable(parcel);
        }

        public SessionVO$$Parcelable[] newArray(int i)
        {
            return new SessionVO$$Parcelable[i];
        }

    }

}
