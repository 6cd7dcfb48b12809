/*
 * Parcelable value carrying a page's id and name, filled through setters. CREATOR calls the
 * protected Parcel constructor, and both that constructor and writeToParcel use the order id, then
 * name, which must stay the same on both sides.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

public class CorePageVO implements Parcelable {
    private String id;
    private String name;

    public CorePageVO() {

    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    protected CorePageVO(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    /**
     * Android uses this public static CREATOR field to rebuild single instances and arrays when
     * unparcelling.
     */
    public static final Parcelable.Creator<CorePageVO> CREATOR = new Parcelable.Creator<CorePageVO>() {
        @Override
        public CorePageVO createFromParcel(Parcel source) {
            return new CorePageVO(source);
        }

        @Override
        public CorePageVO[] newArray(int size) {
            return new CorePageVO[size];
        }
    };
}
