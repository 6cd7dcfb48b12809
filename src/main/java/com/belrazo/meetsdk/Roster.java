package com.belrazo.meetsdk;

import java.util.List;

/**
 * The Roster class used to get notified of participant and speaker changes.
 *
 * Use {@code startListening()} to start listening roster change and
 * {@code stopListening()} to stop listening.
 *
 * @see NetworkQuality
 *
 */
public interface Roster {

    /**
     * The Speaker class, contains information of speaker.
     */
    class Speaker {
        public Participant participant;
    }

    /**
     * The enum of network quality level.
     */
    enum NetworkQuality {
        /**
         * The codes rank quality from 0 (Good) to 3 (Bad); a larger code means a worse network.
         */
        Good(0),
        Medium(1),
        Weak(2),
        Bad(3),
        ;

        private int code;

        NetworkQuality(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Unknown codes map to Good rather than failing, so a code of 7 reads as a good network.
         */
        public static NetworkQuality fromCode(int code) {
            for (NetworkQuality value : NetworkQuality.values()) {
                if (value.getCode() == code) {
                    return value;
                }
            }
            return NetworkQuality.Good;
        }
    }

    /**
     * This is the interface class that provides callbacks to listen to the changes on
     * participant list and speaker list.
     *
     */
    interface RosterListener {

        /**
         * This is called after the first time roster update success.
         *
         * @param roster Roster instance
         */
        void onRosterLoaded(Roster roster);

        /**
         * Callback on error.
         * @param roster Roster instance
         * @param error The error description.
         */
        void onRosterError(Roster roster, MeetError error);

        /**
         * This is called after roster update success, exclude the first time
         * roster update success.
         *
         * @param roster Roster instance
         */
        void onRosterChanged(Roster roster);

        /**
         * This is to notify the participants changed.
         *
         * @param roster Roster instance
         * @param participants The changed participants
         */
        void onParticipantsChanged(Roster roster, List<Participant> participants);

        /**
         * Notifies the active speakers changed.
         *
         * @param roster Roster instance
         * @param speakers All speakers
         */
        void onSpeakersChanged(Roster roster, List<Speaker> speakers);

    }

    /**
     * To initiate receiving the information of Roster.
     *
     * @see #stopListening(com.belrazo.meetsdk.Callback)
     */
    void startListening(Callback<Void> callback);

    /**
     * To stop listening roster change/speaker change.
     *
     * @see #startListening(com.belrazo.meetsdk.Callback)
     */
    void stopListening(Callback<Void> callback);

    /**
     * Closes the roster, release resource.
     *
     * @param callback The callback will be invoked when the close
     *                    finished successfully or failed.
     */
    void close(Callback<Void> callback);

}
