package com.belrazo.sdk.meet.model;

import android.os.Parcelable;
/**
 * One participant of a meeting and how it takes part: VoIP, telephone, video.
 */
public interface MeetParticipant extends Parcelable {

    /**
     * Same order as the roster's response states, which map onto it by ordinal.
     */
    enum MeetParticipantState {
        WAIT_FOR_RESPONSE, NO_RESPONSE, JOINED, LEFT;

        public static MeetParticipantState valueOf(int ordinal) {
            return values()[ordinal];
        }
    }

    /**
     * Same order as the roster's update types, which map onto it by ordinal.
     */
    enum MeetParticipantUpdateType {
        NONE, VOIP, TELEPHONY, VIDEO, TAG;

        public static MeetParticipantUpdateType valueOf(int ordinal) {
            return values()[ordinal];
        }
    }

    String getOrgId();

    String getParticipantId();

    MeetParticipantState getState();

    String getUniqueId();

    MeetParticipantUpdateType getUpdateType();

    boolean isCameraOn();

    boolean isInTelephony();

    boolean isInVideo();

    boolean isInVoIP();

    boolean isPureTelephony();

    boolean isTelephonyMuted();

    boolean isVoipMuted();
}
