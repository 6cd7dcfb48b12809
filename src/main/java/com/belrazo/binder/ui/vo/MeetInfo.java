/*
 * Holds the details of one meeting: topic, agenda, location, start and end dates, the all-day and
 * recording flags, the URL and a raw title. An instance is filled through setters after the no-arg
 * constructor. writeToParcel and the Parcel constructor then move topic, agenda, location, dates,
 * flags and URL through a Parcel, each in the same fixed order, and CREATOR rebuilds the object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MeetInfo implements Parcelable {

    private Date startDate;
    private Date endDate;
    private boolean allDay;
    private boolean recording;
    private String agenda;
    private String meetingUrl;
    private String location;
    private String topic;
    private String rawTitle;

    public Date getEndDate() {
        return endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTitle() {
        // The display title swaps each underscore for a space and each slash for " - ". For
        // example, "Q3_review/Draft" becomes "Q3 review - Draft". A null raw title is returned as
        // null.
        return rawTitle != null?rawTitle.replace("_"," ").replace("/"," - "):rawTitle;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getLocation() {
        return location;
    }

    public String getRawTitle()
    {
        return rawTitle;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public boolean isRecording() {
        return recording;
    }

    public String getAgenda() {
        return agenda;
    }

    public String getTopic() {
        return topic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The Parcel constructor reads these fields back in this exact sequence, so any field
        // added here must be added at the same position there.
        parcel.writeString(this.topic);
        parcel.writeString(this.agenda);
        parcel.writeString(this.location);
        // Dates travel as epoch milliseconds from getTime, so both startDate and endDate must be
        // set before parceling.
        parcel.writeLong(this.startDate.getTime());
        parcel.writeLong(this.endDate.getTime());
        parcel.writeInt(this.allDay ? 1 : 0);
        parcel.writeInt(this.recording ? 1 : 0);
        parcel.writeString(this.meetingUrl);
    }

    public MeetInfo(){

    }
    public MeetInfo(Parcel in){
        this.topic = in.readString();
        this.agenda = in.readString();
        this.location = in.readString();
        // Each millisecond value becomes a new Date, so the rebuilt object never shares Date
        // instances with the original.
        this.startDate = new Date(in.readLong());
        this.endDate = new Date(in.readLong());
        // The flags were written as 1 or 0. Reading treats any nonzero int as true.
        this.allDay = in.readInt()!=0;
        this.recording = in.readInt()!=0;
        this.meetingUrl = in.readString();
    }


    public static final Parcelable.Creator<MeetInfo> CREATOR = new Parcelable.Creator<MeetInfo>() {
        public MeetInfo createFromParcel(Parcel in) {
            return new MeetInfo(in);
        }

        public MeetInfo[] newArray(int size) {
            return new MeetInfo[size];
        }
    };

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRawTitle(String rawTitle) {
        this.rawTitle = rawTitle;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getMeetingUrl() {
        return meetingUrl;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public void setMeetingUrl(String meetingUrl) {
        this.meetingUrl = meetingUrl;
    }
}
