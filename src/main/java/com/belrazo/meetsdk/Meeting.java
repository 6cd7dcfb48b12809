package com.belrazo.meetsdk;

import java.util.List;

/**
 * This Meeting class contains APIs for operating the Meeting.
 *
 * This class provides APIs to leave the current meeting, get all participants,
 * kick participants and so on.
 */
public interface Meeting {

    /**
     * This is the listener of the meeting state change.
     *
     * Application can get the notification of {@link Meeting} and
     * {@link Participant} state change with a implementing of
     * MeetingListener.
     */
    interface MeetingListener {

        /**
         * Notifies the meeting was joined.
         **/
        void onMeetingJoined(Meeting meeting);

        /**
         * Notifies the meeting is being joined.
         **/
        void onMeetingJoining(Meeting meeting);

        /**
         * Receives notification that an error has occurred starting or during the meeting.
         *
         * @param error The {@link MeetError} class that provides error code of the error.
         */
        void onMeetingError(Meeting meeting, MeetError error);

        /**
         * This is invoked to notify the meeting has left.
         */
        void onMeetingLeft(Meeting meeting);

        /**
         * Notifies a participant added to the meeting.
         *
         * Joined participant is represented by VideoStream.
         * */
        void onParticipantAdded(Meeting meeting, VideoStream stream);

        /**
         * Notifies a participant removed from the meeting.
         * */
        void onParticipantRemoved(Meeting meeting, VideoStream stream);

        /**
         * Notifies a participant's video stream was removed.
         * */
        void onVideoTrackRemoved(Meeting meeting, VideoStream stream);

        /**
         * Notifies the participant's video resolution changed.
         * */
        void onVideoResolutionChanged(Meeting meeting, VideoStream stream, VideoStream.Resolution resolution);

        /**
         * Notifies the participant video was muted or unmuted.
         * */
        void onParticipantMuteChanged(Meeting meeting, VideoStream stream, boolean mute);

        /**
         * Notifies the information of a participant was changed.
         * */
        void onParticipantUpdated(Meeting meeting, VideoStream stream);

        /**
         * Notifies the participant's name was changed.
         * */
        void onParticipantNameChanged(Meeting meeting, VideoStream stream, String oldName);

    }

    /**
     * Returns the list of participants.
     *
     * @return The function returns the list of
     * participants in the meeting.
     */
    List<VideoStream> getParticipants();

    /**
     * Leaves from the meeting.
     *
     * @param callback The callback will be invoked when the operation completed or failed.
     */
    void leave(Callback<Void> callback);

    /**
     * To kick a participant of the meeting.
     *
     * @param stream  The participant to be kicked.
     * @param callback The callback will be invoked when the operation completed or failed.
     */
    void kickParticipant(VideoStream stream, Callback<Void> callback);

    /**
     * To get a {@link CameraController CameraController} for this meeting.
     *
     * @return A CameraController instance.
     */
    CameraController getCameraController();
}
