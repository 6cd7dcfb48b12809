/*
 * Groups the shared session types of the meet SDK: recording state codes, join configuration
 * holders, listener interfaces for meet, session-end and recording events, and the accessor for
 * the session's binder object.
 */
package com.belrazo.meetsdk.session;

import com.belrazo.binder.service.MeetSession2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.meetsdk.MeetSdk;

public interface MeetSessionApi {

    /**
     * Codes are spaced by ten; fromValue maps a code back to its state.
     */
    enum RecordingState {
        STOPPED(0),
        STARTED(10),
        PAUSED(20),
        RESUMED(30);

        final int value;
        RecordingState(int v)
        {
            this.value = v;
        }

        /**
         * Linear scan over the four states; a code with no match, such as 15, gives STOPPED.
         */
        public static RecordingState fromValue( int value )
        {
            for( RecordingState type : values() )
            {
                if( type.getValue() == value )
                {
                    return type;
                }
            }
            return STOPPED;
        }

        public int getValue()
        {
            return value;
        }
    }

    class MeetBaseConfig {
        public String topic;
        public String sessionId;
        public String password;
        public boolean autoRecordEnabled;

        @Override
        public String toString() {
            // The password shows as "***" when set and as null when absent, so logged configs
            // never carry it.
            return "[topic=" + topic + " sessionId=" + sessionId + " password=" + (password == null ? null : "***") + "autoRecordEnabled=" + autoRecordEnabled +   "]";
        }
    }

    class MeetJoinConfig extends MeetBaseConfig{
        public String displayName;
        public String userId;
        public String meetBinderId;
        public String meetKey;
        public boolean scheduledMeet;
        public boolean personalMeet;
        public UserBinder meetBinder;
        public String accessToken;
        public String email;

        @Override
        public String toString() {
            // Adds only meetBinderId; displayName, userId, meetKey, accessToken and email stay out
            // of the string.
            return super.toString() + " meetBinderId=" + meetBinderId;
        }
    }

    MeetSession2 getMeetBinder();

    interface MeetStateListener {
        void onMeetStarted();
        void onMeetEnded();
    }

    interface SessionEndListener {
        void onSessionEnded();
        /**
         * Receives the session that could not be ended, with the server's error code and
         * description.
         */
        void onSessionEndFailed(MeetSdk.GhostSession gs, int errorCode, String errorDescription);
    }

    interface RecordingListener {
        void onRecordingStarted(MeetSdk session);
        void onRecordingProgress(MeetSdk session, long seconds);
        void onRecordingStopped(MeetSdk session);
    }
}
