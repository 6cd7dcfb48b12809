package com.belrazo.meetsdk;

import android.app.Application;

import com.belrazo.meetsdk.session.MeetSessionManager;

/**
 * The MeetSdk class is the entry point for the MeetSDK.
 *
 * @see SessionListener
 */
public abstract class MeetSdk {

    /**
     * This is the initialization of MeetSdk.
     *
     * @param application The application to initialize the SDK with.
     * @throws Exception if failed to init SDK
     */
    public static void init(Application application) throws Exception {
        // Must be called on the main thread; init fails otherwise.
        MeetSessionManager.ensureMainThread();
        MeetSessionManager.getInstance().initialize(application);
    }

    /**
     * GhostSession class, describes a ghost session.
     */
    public static class GhostSession {
        public boolean isHost;
        public long enqueueTime;
        public String sessionId;

        public GhostSession(boolean isHost, long enqueueTime, String sessionId) {
            this.isHost = isHost;
            this.enqueueTime = enqueueTime;
            this.sessionId = sessionId;
        }

        /**
         * Equality and hashCode both ignore enqueueTime, so the same session failing twice is the
         * same ghost session.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || GhostSession.class != o.getClass()) return false;

            GhostSession that = (GhostSession) o;

            if (isHost != that.isHost) return false;
            return sessionId != null ? sessionId.equals(that.sessionId) :
                    that.sessionId == null;
        }

        @Override
        public int hashCode() {
            int result = (isHost ? 1 : 0);
            result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "GhostSession{" +
                    "mIsHost=" + isHost +
                    ", mEnqueueTime=" + enqueueTime +
                    ", mSessionId='" + sessionId + '\'' +
                    '}';
        }
    }


    /**
     * Defines a session state and method to receive notifications of
     * session state changed events from the Meets SDK.
     */
    public interface SessionListener {

        /**
         * Called when a valid session was started.
         *
         * @param meetSdk Reference to the MeetSdk that raised the event.
         */
        void onSessionStarted(MeetSdk meetSdk);

        /**
         * Called when a session was paused.
         *
         * @param meetSdk Reference to the MeetSdk that raised the event.
         */
        void onSessionPaused(MeetSdk meetSdk);

        /**
         * Called when a session was resumed.
         *
         * @param meetSdk Reference to the MeetSdk that raised the event.
         */
        void onSessionResumed(MeetSdk meetSdk);

        /**
         * Called when a session was stopped.
         *
         * @param meetSdk Reference to the MeetSdk that raised the event.
         */
        void onSessionStopped(MeetSdk meetSdk);

        /**
         * Called when a session received a network connection status change.
         *
         * @param on Connection or disconnected
         */
        void onConnectionChanged(boolean on);

        /**
         * Called when a media was started.
         *
         * @param meetSdk Reference to the meetSdk that raised the event.
         * @param type Indicates the event media, for chat, it will be MediaType.Chat.
         */
        void onMediaStarted(MeetSdk meetSdk, MediaType type);

        /**
         * Called when a media was stopped.
         *
         * @param meetSdk Reference to the meetSdk that raised the event.
         * @param type Indicates the event media, for chat, it will be MediaType.Chat.
         */
        void onMediaStopped(MeetSdk meetSdk, MediaType type);

        /**
         * Called when a participant left session.
         *
         * @param meetSdk     Reference to the meetSdk that raised the event.
         * @param participant Indicates a participant left.
         */
        void onParticipantLeft(MeetSdk meetSdk, Participant participant);

        /**
         * Called when a participant joined session.
         *
         * @param meetSdk     Reference to the meetSdk that raised the event.
         * @param participant Indicates a participant joined.
         */
        void onParticipantJoined(MeetSdk meetSdk, Participant participant);

        /**
         * Called when a participant's information was updated.
         *
         * @param meetSdk     Reference to the meetSdk that raised the event.
         * @param participant Indicates the updated participant.
         */
        void onParticipantUpdated(MeetSdk meetSdk, Participant participant);

        /**
         * Called when session recording status change.
         *
         * @param meetSdk             Reference to the meetSdk that raised the event.
         * @param recordingState The new recording status.
         */
        void onRecordingStateChanged(MeetSdk meetSdk, RecordingState recordingState);

        /**
         * Called when the session was locked or unlocked.
         *
         * @param locked Whether the session is locked now.
         */
        void onLockChanged(boolean locked);
    }

    /**
     * Enumeration of media type.
     */
    public enum MediaType {
        Chat,
        Audio,
        Video,
        ScreenShare,
        FilePresenting,
    }

    /**
     * Enumeration of recording state.
     */
    public enum RecordingState {
        None,
        Started,
        Paused,
    }

}
