/*
 * Wraps an ImageVO so it can travel in an Android Parcel. writeToParcel puts an int marker, -1 for
 * null and 1 otherwise, then writeVO adds title and id; the Parcel constructor, reached through
 * CREATOR, reads the marker and rebuilds the object with readVO in that same order. getParcel
 * hands back the held object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ImageVO$$Parcelable
    implements Parcelable, ParcelWrapper<ImageVO>
{

    public ImageVO$$Parcelable(Parcel parcel)
    {
        ImageVO imagevo = null;
        if(parcel.readInt() != -1)
            imagevo = readVO(parcel);
        vo = imagevo;
    }

    public ImageVO$$Parcelable(ImageVO imagevo)
    {
        vo = imagevo;
    }

    private ImageVO readVO(Parcel parcel)
    {
        // Starts from a no-argument ImageVO; only title and id are restored from the Parcel.
        ImageVO imagevo = new ImageVO();
        imagevo.setTitle(parcel.readString());
        imagevo.setId(parcel.readString());
        return imagevo;
    }

    private void writeVO(ImageVO imagevo, Parcel parcel, int i)
    {
        parcel.writeString(imagevo.getTitle());
        parcel.writeString(imagevo.getId());
    }

    @Override
    public ImageVO getParcel()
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
    private ImageVO vo;

    public static final class ParcelCreator
        implements android.os.Parcelable.Creator<ImageVO$$Parcelable>
    {
        public ImageVO$$Parcelable createFromParcel(Parcel parcel)
        {
            // Delegates to the Parcel constructor, which consumes the marker and then the fields.
            return new ImageVO$$Parcelable(parcel);
        }

        public ImageVO$$Parcelable[] newArray(int i)
        {
            return new ImageVO$$Parcelable[i];
        }

    }

}
