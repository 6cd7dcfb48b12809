/*
 * Wraps one AudioComponentEntity as an SDK meet participant. The participant, unique and org ids
 * are copied at construction. State, update type and the camera, telephony and VoIP flags are read
 * from the wrapped entity on each call, so they follow later changes to it. Equality and hash code
 * delegate to the entity.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.meet.model.MeetParticipant;

public class MeetParticipantImpl implements MeetParticipant {

    private final String uniqueId;
    private final AudioComponentEntity sessionRoster;
    private final String participantId;
    private final String orgId;
    /**
     * Reads two strings in the order writeToParcel writes them and passes them to the entity
     * constructor after a null first argument.
     */
    public static final Parcelable.Creator<MeetParticipantImpl> CREATOR = new Creator<MeetParticipantImpl>() {
        @Override
        public MeetParticipantImpl createFromParcel(Parcel source) {
            String participantId = source.readString();
            String uniqueId = source.readString();
            AudioComponentEntity audioComponentEntity = new AudioComponentEntity(null, participantId, uniqueId);
            return new MeetParticipantImpl(audioComponentEntity);
        }

        @Override
        public MeetParticipantImpl[] newArray(int size) {
            return new MeetParticipantImpl[size];
        }
    };

    public MeetParticipantImpl(final AudioComponentEntity entity) {
        participantId = entity.getParticipantId();
        uniqueId = entity.getUniqueId();
        orgId = entity.getOrgId();
        MeetParticipantState.valueOf(entity.getState().ordinal());
        sessionRoster = entity;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Exact class match, so subclasses never compare equal; hashCode uses the same entity,
        // keeping the two consistent.
        if (o == null || MeetParticipantImpl.class != o.getClass()) return false;

        final MeetParticipantImpl that = (MeetParticipantImpl) o;

        return sessionRoster.equals(that.sessionRoster);
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public String getParticipantId() {
        return participantId;
    }


    public AudioComponentEntity getSessionRoster() {
        return sessionRoster;
    }

    @Override
    public MeetParticipantState getState() {
        // Maps by ordinal, so MeetParticipantState must list its constants in the same order as
        // the entity's state enum; reordering either one changes the result without any error.
        return MeetParticipantState.valueOf(sessionRoster.getState().ordinal());
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public MeetParticipantUpdateType getUpdateType() {
        // Like getState, this depends on MeetParticipantUpdateType matching the entity's
        // update-type constants by position.
        return MeetParticipantUpdateType.valueOf(sessionRoster.getUpdateType().ordinal());
    }

    @Override
    public int hashCode() {
        return sessionRoster.hashCode();
    }

    @Override
    public boolean isCameraOn() {
        // Compares the entity state directly, so only InCameraOn counts as camera on.
        return sessionRoster.getState() == Participant.ParticipantState.InCameraOn;
    }

    @Override
    public boolean isInTelephony() {
        return sessionRoster.isInTelephonySession();
    }

    @Override
    public boolean isInVideo() {
        return sessionRoster.isInVideoSession();
    }

    @Override
    public boolean isInVoIP() {
        return sessionRoster.isInVoipChannel();
    }

    @Override
    public boolean isPureTelephony() {
        return sessionRoster.isPureTelephonyRoster();
    }

    @Override
    public boolean isTelephonyMuted() {
        return sessionRoster.isTelephonyMuted();
    }

    @Override
    public boolean isVoipMuted() {
        return sessionRoster.isVoipMuted();
    }

    @Override
    public String toString() {
        // Example: unique id "u1" and participant id "p9" print as User{mUniqueID='u1',
        // mParticipantId='p9'}.
        return "User{" + "mUniqueID='" + uniqueId + '\'' + ", mParticipantId='" + participantId + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes two strings whose order must match what CREATOR reads back.
        dest.writeString(sessionRoster.getId());
        dest.writeString(sessionRoster.getObjectId());
    }
}
