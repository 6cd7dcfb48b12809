/*
 * SDK view of a meet built from a UserBinder. The constructor copies the topic, times, recording
 * details and flags into final fields once, while members, password, tags and the UC check are
 * read from the stored binder on every call. Equality and hash code rest only on that binder.
 * Parceling keeps two identifiers, and the creator rebuilds the meet from a bare UserBinder
 * carrying them, so a restored instance holds only what such a binder yields. getMeetDetail hands
 * out MeetDetailImpl objects whose edits return new MeetImpl instances.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.KeyValue2;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.sdk.common.impl.DataMapper;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetDetail;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MeetImpl implements Meet {

    private static final String logTag = "Meet";
    private final String meetId;
    private final String topic;
    private final User host;
    private final boolean inProgress;
    private final long startTime;
    private final long endTime;
    private final long scheduleStartTime;
    private final long scheduleEndTime;
    private final String meetRecordingUrl;
    private final boolean recurrentMeet;
    private final boolean accepted;
    private final String agenda;
    private final String meetUrl;
    private final String meetRecordingName;
    private final UserBinder userBinder;
    private final boolean missed;
    /**
     * Reads the two strings in the order writeToParcel writes them; the two methods must stay in
     * step.
     */
    public static final Parcelable.Creator<MeetImpl> CREATOR = new Creator<MeetImpl>() {
        @Override
        public MeetImpl createFromParcel(Parcel source) {
            String id = source.readString();
            String externalId = source.readString();
            UserBinder userBinder = new UserBinder();
            userBinder.setEntityId(id);
            userBinder.setObjectId(externalId);
            return new MeetImpl(userBinder);
        }

        @Override
        public MeetImpl[] newArray(int size) {
            return new MeetImpl[size];
        }
    };

    public MeetImpl(UserBinder userBinder) {
        meetId = userBinder.getMeetSessionKey();
        topic = userBinder.getName();
        // The binder's board must be non-null here, since the host is taken from its owner.
        host = new UserImpl(userBinder.getBoard().getOwner());
        // Example: started and not ended gives true; a meet that has started and ended, or never
        // started, gives false.
        inProgress = userBinder.isMeetStarted() && !userBinder.isMeetEnded();
        startTime = userBinder.getMeetStartTime();
        endTime = userBinder.getMeetEndTime();
        scheduleStartTime = userBinder.getScheduledStartTime();
        scheduleEndTime = userBinder.getScheduledEndTime();
        // With no record file, both the recording URL and the name stay null.
        BinderFileResource file = userBinder.getRecordFile();
        String meetRecordingUrl = null;
        String meetRecordingName = null;
        if (file != null) {
            meetRecordingUrl = file.getUrl();
            meetRecordingName = file.getName();
        }
        this.meetRecordingUrl = meetRecordingUrl;
        this.recurrentMeet = userBinder.isRecurringMeet();
        // accepted is the negation of the ConversationUtils check on the binder.
        accepted = !ConversationUtils.isWechatLive(userBinder);
        agenda = userBinder.getAgenda();
        meetUrl = userBinder.getMeetUrl();
        this.meetRecordingName = meetRecordingName;
        missed = isMissedMeet(userBinder);
        this.userBinder = userBinder;
    }

    /**
     * True only when the access type is 0 and the status is 10; it runs once in the constructor,
     * so later binder changes do not update the missed field.
     */
    private boolean isMissedMeet(UserBinder userBinder) {
        return
                userBinder.getAccessType() == 0
                        && userBinder.getStatus() == 10;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match: an instance of a subclass never equals a MeetImpl.
        if (o == null || MeetImpl.class != o.getClass()) return false;
        if (!(o instanceof MeetImpl)) return false;

        MeetImpl meet = (MeetImpl) o;

        // Cached fields are ignored, so two MeetImpl objects over equal binders are equal;
        // hashCode uses the same binder, which keeps the two consistent.
        return userBinder.equals(meet.userBinder);

    }

    @Override
    public String getAgenda() {
        return agenda;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public User getHost() {
        return host;
    }

    @Override
    public String getID() {
        return meetId;
    }

    @Override
    public MeetDetail getMeetDetail() {
        // Each call builds a new MeetDetailImpl that requests its own interactors from
        // InteractorFactory, and its cleanup applies to that instance only.
        return new MeetDetailImpl(this);
    }

    @Override
    public String getMeetRecordingName() {
        return meetRecordingName;
    }

    @Override
    public String getMeetRecordingUrl() {
        return meetRecordingUrl;
    }

    @Override
    public String getMeetUrl() {
        return meetUrl;
    }

    @Override
    public List<User> getMembers() {
        return DataMapper.getMembersFromUserBinder(getUserBinder());
    }

    @Override
    public String getPassword() {
        return userBinder == null ? null : userBinder.getPassword();
    }

    @Override
    public long getScheduleEndTime() {
        return scheduleEndTime;
    }

    @Override
    public long getScheduleStartTime() {
        return scheduleStartTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public Map<String, String> getTags() {
        Log.i(logTag, "getTags() called.");
        // A new map is built on each call from the binder's current tags.
        Map<String, String> tags = new HashMap<>();
        for (KeyValue2 tag : userBinder.getTags()) {
            try {
                String key = tag.getName();
                // Strip the "API_" prefix from tag names
                if (key != null && key.startsWith("API_")) {
                    // startsWith already matched, so indexOf returns 0 and "API_color" becomes
                    // "color"; a name of just "API_" becomes an empty key.
                    key = key.substring(key.indexOf("API_") + 4);
                }
                String value = tag.getValue();
                // Pairs with a null key or value are dropped; if two tags end up with the same
                // key, such as "API_x" and "x", the one iterated last wins.
                if (key != null && value != null)
                    tags.put(key, value);
            } catch (NullPointerException e) {
                // A NullPointerException from one tag is logged and skipped, so the remaining tags
                // are still collected.
                Log.e(logTag, e.toString());
            }
        }
        return tags;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    @Override
    public boolean hasPassword() {
        return userBinder == null ? false : userBinder.isPasswordProtected();
    }

    @Override
    public int hashCode() {
        return Objects.hash(userBinder);
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public boolean isInProgress() {
        return inProgress;
    }

    @Override
    public boolean isMissed() {
        return missed;
    }

    @Override
    public boolean isRecurrentMeet() {
        return recurrentMeet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two strings go into the parcel, in this order.
        dest.writeString(userBinder.getId());
        dest.writeString(userBinder.getObjectId());
    }

    @Override
    public boolean isUCMeet() {
        return getUserBinder().isUCMeet();
    }

}
