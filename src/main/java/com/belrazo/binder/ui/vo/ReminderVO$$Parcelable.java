/*
 * Wraps a ReminderVO so it can travel in an Android Parcel. writeToParcel puts an int marker, -1
 * for null and 1 otherwise, then writeVO adds title and id; the Parcel constructor, reached
 * through CREATOR, reads the marker and rebuilds the object with readVO in that same order.
 * getParcel hands back the held object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ReminderVO$$Parcelable
    implements Parcelable, ParcelWrapper<ReminderVO>
{

    public ReminderVO$$Parcelable(Parcel parcel)
    {
        ReminderVO remindervo = null;
        // -1 marks a null ReminderVO; every other value, normally 1 from writeToParcel, means
        // title and id follow.
        if(parcel.readInt() != -1)
            remindervo = readVO(parcel);
        vo = remindervo;
    }

    public ReminderVO$$Parcelable(ReminderVO remindervo)
    {
        vo = remindervo;
    }

    private ReminderVO readVO(Parcel parcel)
    {
        ReminderVO remindervo = new ReminderVO();
        remindervo.setTitle(parcel.readString());
        remindervo.setId(parcel.readString());
        return remindervo;
    }

    private void writeVO(ReminderVO remindervo, Parcel parcel, int i)
    {
        parcel.writeString(remindervo.getTitle());
        parcel.writeString(remindervo.getId());
    }

    @Override
    public ReminderVO getParcel()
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

    /**
     * Android reads this static field by the name CREATOR, so renaming it breaks unparceling.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();
    private ReminderVO vo;

    public static final class ParcelCreator
        implements android.os.Parcelable.Creator<ReminderVO$$Parcelable>
    {
        public ReminderVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new ReminderVO$$Parcelable(parcel);
        }

        public ReminderVO$$Parcelable[] newArray(int i)
        {
            return new ReminderVO$$Parcelable[i];
        }

    }

}
