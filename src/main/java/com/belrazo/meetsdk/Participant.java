package com.belrazo.meetsdk;

/**
 * Defines a participant.
 */
public interface Participant {

    /**
     * Indicates the states of participant.
     */
    enum ParticipantState {
        /** The participant didn't join */
        NotIn,
        /** The participant is in meeting, its camera is on. */
        InCameraOn,
        /** The participant is in meeting, its camera is off. */
        InCameraOff,
    }

    /**
     * The audio status for participant
     */
    enum AudioStatus {
        /** participant does not have audio. */
        None,
        /** Muted audio for participant. */
        Mute,
        /** Unmute audio for participant. */
        Unmute
    }

    /**
     * The video status for participant
     */
    enum VideoStatus {
        /** participant does not have video. */
        None,
        /** Muted video for participant. */
        Mute,
        /** Unmute video for participant. */
        Unmute
    }

    /**
     * Get the participant's state
     *
     * @return The state will be {@link Participant.ParticipantState}
     */
    ParticipantState getState();

    /**
     * Get the audio status of participant
     *
     * @return The audio status will be {@link Participant.AudioStatus}
     */
    AudioStatus getAudioStatus();

    /**
     * Get the video status of participant
     *
     * @return The video status will be {@link Participant.VideoStatus}
     */
    VideoStatus getVideoStatus();

    /**
     * Gets the participant id.
     *
     * @return The participant id.
     */
    String getParticipantId();

    /**
     * Determines if the participant is myself.
     *
     * @return whether the participant is the current user.
     */
    boolean isMyself();
}
