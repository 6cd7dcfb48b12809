/*
 * Parcels a PageState made of a last-updated Date, an index, a list of strings, a total and a page
 * size. The list is written as a length followed by its elements, and a length of -1 marks a null
 * list. Reading mirrors the write order field by field into a new PageState, which getParcel
 * returns.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PageState$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<PageState> {

    private PageState value;

    public PageState$$Parcelable(Parcel parcel) {
        value = parcel.readInt() == -1 ? null : readFromParcel(parcel);
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if (value == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeValue(value, parcel, flags);
        }
    }

    private void writeValue(PageState pageState, Parcel parcel, int flags) {
        // The Date is written with writeSerializable and cast back to Date on read. A null date
        // round-trips as null.
        parcel.writeSerializable(pageState.getLastUpdated());
        parcel.writeInt(pageState.getIndex());
        // A length of -1 keeps a null list apart from an empty one. An empty list writes length 0
        // and reads back as an empty ArrayList.
        if (pageState.getItems() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(pageState.getItems().size());
            for (String java_util_List_item : pageState.getItems()) {
                parcel.writeString(java_util_List_item);
            }
        }
        parcel.writeInt(pageState.getTotal());
        parcel.writeInt(pageState.getPageSize());
    }

    private PageState readFromParcel(Parcel parcel) {
        PageState pageState;
            pageState = new PageState();
        pageState.setLastUpdated((Date) parcel.readSerializable());
        pageState.setIndex(parcel.readInt());
        List<String> java_util_List;
        int java_util_List_size = parcel.readInt();
        // Any negative length yields a null list. Otherwise exactly that many strings are read.
        // For example, a length of 2 reads two strings into a list of capacity 2.
        if (java_util_List_size < 0) {
            java_util_List = null;
        } else {
            java_util_List = new ArrayList<String>(java_util_List_size);
            for (int i = 0; i < java_util_List_size; i++) {
                String java_util_List_item;
                java_util_List_item = parcel.readString();
                java_util_List.add(java_util_List_item);
            }
        }
        pageState.setItems(java_util_List);
        // total and pageSize come after the list elements, so they can only be read once every
        // list element has been consumed.
        pageState.setTotal(parcel.readInt());
        pageState.setPageSize(parcel.readInt());
        return pageState;
    }


    public int describeContents() {
        return 0;
    }

    public PageState$$Parcelable(PageState pageState$$0) {
        this.value = pageState$$0;
    }

    @Override
    public PageState getParcel() {
        return value;
    }

    public static final ParcelCreator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator<PageState$$Parcelable> {
        @Override
        public PageState$$Parcelable createFromParcel(Parcel parcel) {
            return new PageState$$Parcelable(parcel);
        }

        @Override
        public PageState$$Parcelable[] newArray(int size) {
            return new PageState$$Parcelable[size];
        }
    }
}
