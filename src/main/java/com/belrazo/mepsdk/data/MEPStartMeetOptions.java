/*
 * Carries the participants, title, topic and recording and auto-start switches for starting an
 * instant meet, so the options can cross an Android Parcel. The private Parcel constructor must
 * read the fields in exactly the order that writeToParcel writes them: participants, title, topic,
 * recordEnabled, autoStart. Each boolean travels as an int, 1 for true and 0 for false.
 */
package com.belrazo.mepsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * This class describe the options to start an instant meet.
 *
 **/
public class MEPStartMeetOptions implements Parcelable {
    /**
     * the participants list.
     */
    private List<String> participants;

    /**
     * the meet title
     */
    private String title;

    /**
     * the meet topic
     */
    private String topic;

    /**
     * enable the record
     */
    private boolean recordEnabled;

    /**
     * auto start the meet
     */
    private boolean autoStart;

    public MEPStartMeetOptions() {
    }

    private MEPStartMeetOptions(Parcel in) {
        // A null participants list written by writeList is read back as null, not as an empty
        // list.
        participants = in.readArrayList(null);
        title = in.readString();
        topic = in.readString();
        // Only the value 1 decodes as true. Any other int, such as 2, reads as false.
        recordEnabled = in.readInt() == 1;
        autoStart = in.readInt() == 1;
    }

    public static final Creator<MEPStartMeetOptions> CREATOR = new Creator<MEPStartMeetOptions>() {
        @Override
        public MEPStartMeetOptions createFromParcel(Parcel in) {
            return new MEPStartMeetOptions(in);
        }

        @Override
        public MEPStartMeetOptions[] newArray(int size) {
            return new MEPStartMeetOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(participants);
        dest.writeString(title);
        dest.writeString(topic);
        dest.writeInt(recordEnabled ? 1 : 0);
        dest.writeInt(autoStart ? 1 : 0);
    }
}
