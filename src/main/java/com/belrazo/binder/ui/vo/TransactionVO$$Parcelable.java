package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class TransactionVO$$Parcelable
    implements Parcelable, ParcelWrapper<TransactionVO>
{

    public TransactionVO$$Parcelable(Parcel parcel)
    {
        TransactionVO transactionvo = null;
        // A leading -1 marks a null value; any other int means title and id follow.
        if(parcel.readInt() != -1)
            transactionvo = readVO(parcel);
        vo = transactionvo;
    }

    public TransactionVO$$Parcelable(TransactionVO transactionvo)
    {
        vo = transactionvo;
    }

    /**
     * Reads title then id, matching writeVO; the order on both sides must stay the same.
     */
    private TransactionVO readVO(Parcel parcel)
    {
        TransactionVO transactionvo = new TransactionVO();
        transactionvo.setTitle(parcel.readString());
        transactionvo.setId(parcel.readString());
        return transactionvo;
    }

    private void writeVO(TransactionVO transactionvo, Parcel parcel, int i)
    {
        parcel.writeString(transactionvo.getTitle());
        parcel.writeString(transactionvo.getId());
    }

    @Override
    public TransactionVO getParcel()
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
    private TransactionVO vo;

    public static final class ParcelCreator
        implements android.os.Parcelable.Creator<TransactionVO$$Parcelable>
    {
        public TransactionVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new TransactionVO$$Parcelable(parcel);
        }

        public TransactionVO$$Parcelable[] newArray(int i)
        {
            return new TransactionVO$$Parcelable[i];
        }

    }

}
