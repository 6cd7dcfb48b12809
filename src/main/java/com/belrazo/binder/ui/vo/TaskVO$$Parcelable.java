/*
 * Wraps a TaskVO so it can travel in an Android Parcel. writeToParcel puts an int marker, -1 for
 * null and 1 otherwise, then writeVO adds objectId, title and id; the Parcel constructor, reached
 * through CREATOR, reads the marker and rebuilds the object with readVO in that same order.
 * getParcel hands back the held object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class TaskVO$$Parcelable
    implements Parcelable, ParcelWrapper<TaskVO>
{

    public TaskVO$$Parcelable(Parcel parcel)
    {
        TaskVO taskvo = null;
        // Only -1 skips readVO and leaves vo null.
        if(parcel.readInt() != -1)
            taskvo = readVO(parcel);
        vo = taskvo;
    }

    public TaskVO$$Parcelable(TaskVO taskvo)
    {
        vo = taskvo;
    }

    /**
     * Reads objectId, title, id in the same order writeVO writes them; all three are strings, so a
     * mismatch would not fail loudly.
     */
    private TaskVO readVO(Parcel parcel)
    {
        TaskVO taskvo = new TaskVO();
        taskvo.setObjectId(parcel.readString());
        taskvo.setTitle(parcel.readString());
        taskvo.setId(parcel.readString());
        return taskvo;
    }

    private void writeVO(TaskVO taskvo, Parcel parcel, int i)
    {
        // Writes objectId first, then title, then id; e.g. "a1", "Buy", "t9" is read back as
        // objectId a1, title Buy, id t9.
        parcel.writeString(taskvo.getObjectId());
        parcel.writeString(taskvo.getTitle());
        parcel.writeString(taskvo.getId());
    }

    @Override
    public TaskVO getParcel()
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
    private TaskVO vo;

    public static final class ParcelCreator
        implements android.os.Parcelable.Creator<TaskVO$$Parcelable>
    {
        public TaskVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new TaskVO$$Parcelable(parcel);
        }

        public TaskVO$$Parcelable[] newArray(int i)
        {
            return new TaskVO$$Parcelable[i];
        }

    }

}
