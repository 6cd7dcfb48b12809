/*
 * Carries the attendees, title, start and end times and note for scheduling a meet, so the options
 * can be passed through an Android Parcel. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order (attendees, title, startTime, endTime, note), because a
 * Parcel is read back purely by position. Adding a field to one side only would shift every later
 * read.
 */
package com.belrazo.mepsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * This class describe the options to schedule a meet.
 *
 **/
public class MEPScheduleMeetOptions implements Parcelable{
    /**
     * the attendee list.
     */
    private List<String> attendees;

    /**
     * the meet title
     */
    private String title;

    /**
     * the meet start time
     */
    private long startTime;

    /**
     * the meet end time
     */
    private long endTime;

    /**
     * the meet note
     */
    private String note;

    public MEPScheduleMeetOptions() {
    }

    private MEPScheduleMeetOptions(Parcel in) {
        // readArrayList with a null class loader is enough for a list of strings. A null list
        // written by writeList comes back as null rather than as an empty list.
        attendees = in.readArrayList(null);
        title = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        note = in.readString();
    }

    public static final Creator<MEPScheduleMeetOptions> CREATOR = new Creator<MEPScheduleMeetOptions>() {
        @Override
        public MEPScheduleMeetOptions createFromParcel(Parcel in) {
            return new MEPScheduleMeetOptions(in);
        }

        @Override
        public MEPScheduleMeetOptions[] newArray(int size) {
            return new MEPScheduleMeetOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(attendees);
        dest.writeString(title);
        // startTime and endTime are copied as raw longs, with no check that the end comes after
        // the start.
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(note);
    }
}
