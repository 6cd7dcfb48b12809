/*
 * Holds a group's name together with its participant list, storing and returning the given list
 * reference rather than a copy.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.AudioComponentEntity;

import java.util.List;

public class ParticipantGroup {
    private String name;
    private List<AudioComponentEntity> participants;

    public ParticipantGroup(String name, List<AudioComponentEntity> participants) {
        this.name = name;
        this.participants = participants;
    }

    public List<AudioComponentEntity> getParticipants() {
        return participants;
    }

    public String getName() {
        return name;
    }
}
