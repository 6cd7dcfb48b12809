/*
 * Parcelable value holding a file's id and name, filled through setters and rebuilt from a Parcel
 * by CREATOR. writeToParcel and the Parcel constructor write and read id first, then name, and
 * this order must match on both sides or the two fields swap.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

public class CoreFileVO implements Parcelable {
    private String id;
    private String name;

    public CoreFileVO() {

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

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    protected CoreFileVO(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Creator<CoreFileVO> CREATOR = new Creator<CoreFileVO>() {
        @Override
        public CoreFileVO createFromParcel(Parcel source) {
            return new CoreFileVO(source);
        }

        @Override
        public CoreFileVO[] newArray(int size) {
            return new CoreFileVO[size];
        }
    };
}
