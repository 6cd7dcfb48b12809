package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class FlowVO$$Parcelable
    implements Parcelable, ParcelWrapper<FlowVO>
{

    public FlowVO$$Parcelable(Parcel parcel)
    {
        FlowVO flowvo = null;
        // A leading -1 marks a null value; any other int means title and id follow.
        if(parcel.readInt() != -1)
            flowvo = readVO(parcel);
        vo = flowvo;
    }

    public FlowVO$$Parcelable(FlowVO flowvo)
    {
        vo = flowvo;
    }

    /**
     * Reads title then id, matching writeVO; the order on both sides must stay the same.
     */
    private FlowVO readVO(Parcel parcel)
    {
        FlowVO flowvo = new FlowVO();
        flowvo.setTitle(parcel.readString());
        flowvo.setId(parcel.readString());
        return flowvo;
    }

    private void writeVO(FlowVO flowvo, Parcel parcel, int i)
    {
        parcel.writeString(flowvo.getTitle());
        parcel.writeString(flowvo.getId());
    }

    @Override
    public FlowVO getParcel()
    {
        return vo;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // The -1 or 1 marker lets the constructor tell null from a present value.
        if(vo == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            writeVO(vo, parcel, i);
        }
    }

    public static final ParcelCreator CREATOR = new ParcelCreator();
    private FlowVO vo;

    public static final class ParcelCreator
        implements android.os.Parcelable.Creator<FlowVO$$Parcelable>
    {
        public FlowVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new FlowVO$$Parcelable(parcel);
        }

        public FlowVO$$Parcelable[] newArray(int i)
        {
            return new FlowVO$$Parcelable[i];
        }

    }

}
