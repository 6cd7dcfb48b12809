/*
 * Wraps a SearchVO so it can travel in an Android Parcel. writeToParcel puts an int marker, -1 for
 * null and 1 otherwise, then writeVO adds title and id; the Parcel constructor, reached through
 * CREATOR, reads the marker and rebuilds the object with readVO in that same order. getParcel
 * hands back the held object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class SearchVO$$Parcelable
    implements Parcelable, ParcelWrapper<SearchVO>
{

    public SearchVO$$Parcelable(Parcel parcel)
    {
        SearchVO searchvo = null;
        if(parcel.readInt() != -1)
            searchvo = readVO(parcel);
        vo = searchvo;
    }

    public SearchVO$$Parcelable(SearchVO searchvo)
    {
        vo = searchvo;
    }

    private SearchVO readVO(Parcel parcel)
    {
        SearchVO searchvo = new SearchVO();
        searchvo.setTitle(parcel.readString());
        searchvo.setId(parcel.readString());
        return searchvo;
    }

    private void writeVO(SearchVO searchvo, Parcel parcel, int i)
    {
        // Must write the same fields in the same order readVO reads them: title, then id.
        parcel.writeString(searchvo.getTitle());
        parcel.writeString(searchvo.getId());
    }

    @Override
    public SearchVO getParcel()
    {
        return vo;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // The null check keeps writeVO from dereferencing a null vo and writes the -1 marker in
        // its place.
        if(vo == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            writeVO(vo, parcel, i);
        }
    }

    public static final ParcelCreator CREATOR = new ParcelCreator();
    private SearchVO vo;

    public static final class ParcelCreator
        implements android.os.Parcelable.Creator<SearchVO$$Parcelable>
    {
        public SearchVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new SearchVO$$Parcelable(parcel);
        }

        public SearchVO$$Parcelable[] newArray(int i)
        {
            return new SearchVO$$Parcelable[i];
        }

    }

}
