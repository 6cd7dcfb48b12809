/*
 * Wraps a SignatureVO so it can travel in an Android Parcel. writeToParcel puts an int marker, -1
 * for null and 1 otherwise, then writeVO adds the selected flag as an int, then title and id; the
 * Parcel constructor, reached through CREATOR, reads the marker and rebuilds the object with
 * readVO in that same order. getParcel hands back the held object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class SignatureVO$$Parcelable
    implements Parcelable, ParcelWrapper<SignatureVO>
{

    public SignatureVO$$Parcelable(Parcel parcel)
    {
        SignatureVO signaturevo = null;
        if(parcel.readInt() != -1)
            signaturevo = readVO(parcel);
        vo = signaturevo;
    }

    public SignatureVO$$Parcelable(SignatureVO signaturevo)
    {
        vo = signaturevo;
    }

    private SignatureVO readVO(Parcel parcel)
    {
        SignatureVO signaturevo = new SignatureVO();
        boolean flag;
        // Only exactly 1 reads as selected; 0 or any other int gives false.
        if(parcel.readInt() == 1)
            flag = true;
        else
            flag = false;
        signaturevo.setSelected(flag);
        signaturevo.setTitle(parcel.readString());
        signaturevo.setId(parcel.readString());
        return signaturevo;
    }

    private void writeVO(SignatureVO signaturevo, Parcel parcel, int i)
    {
        int j;
        // Booleans go out as ints, true as 1 and false as 0, and must come first because readVO
        // reads the flag before title and id.
        if(signaturevo.isSelected())
            j = 1;
        else
            j = 0;
        parcel.writeInt(j);
        parcel.writeString(signaturevo.getTitle());
        parcel.writeString(signaturevo.getId());
    }

    @Override
    public SignatureVO getParcel()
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
    private SignatureVO vo;

    public static final class ParcelCreator
        implements android.os.Parcelable.Creator<SignatureVO$$Parcelable>
    {
        public SignatureVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new SignatureVO$$Parcelable(parcel);
        }

        public SignatureVO$$Parcelable[] newArray(int i)
        {
            return new SignatureVO$$Parcelable[i];
        }

    }

}
