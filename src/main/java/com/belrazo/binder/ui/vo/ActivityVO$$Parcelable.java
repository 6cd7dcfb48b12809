/*
 * Wraps an ActivityVO so it can travel in an Android Parcel. writeToParcel puts an int marker, -1
 * for null and 1 otherwise, then writeVO adds title and id; the Parcel constructor, reached
 * through CREATOR, reads the marker and rebuilds the object with readVO in that same order.
 * getParcel hands back the held object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ActivityVO$$Parcelable
    implements Parcelable, ParcelWrapper<ActivityVO>
{

    public ActivityVO$$Parcelable(Parcel parcel)
    {
        ActivityVO activityvo = null;
        // Only -1 means null; any other marker leads into readVO, so the marker must be read
        // before the fields.
        if(parcel.readInt() != -1)
            activityvo = readVO(parcel);
        vo = activityvo;
    }

    public ActivityVO$$Parcelable(ActivityVO activityvo)
    {
        vo = activityvo;
    }

    private ActivityVO readVO(Parcel parcel)
    {
        ActivityVO activityvo = new ActivityVO();
        activityvo.setTitle(parcel.readString());
        activityvo.setId(parcel.readString());
        return activityvo;
    }

    private void writeVO(ActivityVO activityvo, Parcel parcel, int i)
    {
        parcel.writeString(activityvo.getTitle());
        parcel.writeString(activityvo.getId());
    }

    @Override
    public ActivityVO getParcel()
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
     * Android finds this field by the name CREATOR when unparceling.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();
    private ActivityVO vo;

    public static final class ParcelCreator
        implements android.os.Parcelable.Creator<ActivityVO$$Parcelable>
    {
        public ActivityVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new ActivityVO$$Parcelable(parcel);
        }

        public ActivityVO$$Parcelable[] newArray(int i)
        {
            return new ActivityVO$$Parcelable[i];
        }

    }

}
