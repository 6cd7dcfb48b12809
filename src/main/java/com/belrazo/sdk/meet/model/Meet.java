/*
 * Read-only view of a meet: its topic, URL, actual and scheduled times, state flags, host,
 * members, recording, tags and password, passable between Android components as a Parcelable.
 */
package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.model.User;

import java.util.List;
import java.util.Map;

public interface Meet extends Parcelable {
    String getID();

    String getTopic();

    String getMeetUrl();

    String getAgenda();

    long getStartTime();

    long getEndTime();

    /**
     * Scheduled times are kept apart from the actual start and end times above.
     */
    long getScheduleStartTime();

    long getScheduleEndTime();

    boolean isAccepted();

    boolean isInProgress();

    boolean isMissed();

    boolean isUCMeet();

    boolean isRecurrentMeet();

    User getHost();

    List<User> getMembers();

    String getMeetRecordingName();

    String getMeetRecordingUrl();

    Map<String, String> getTags();

    MeetDetail getMeetDetail();

    String getPassword();

    boolean hasPassword();
}
