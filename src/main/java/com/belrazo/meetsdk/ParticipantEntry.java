package com.belrazo.meetsdk;

/**
 * The participant entry interface.
 *
 * It has description for participant record.
 */
public interface ParticipantEntry {

    /**
     * @return participant.
     */
    Participant getParticipant();

    /**
     * When the participant is created/recorded.
     *
     * @return The created time.
     */
    long getCreatedTime();
}
