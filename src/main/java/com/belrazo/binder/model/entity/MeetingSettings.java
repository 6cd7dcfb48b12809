package com.belrazo.binder.model.entity;

import java.util.concurrent.atomic.AtomicReference;

/**
 *
 * An {@link EntityBase} which represents details of a Meeting
 */
public class MeetingSettings extends Binder2 {

    public MeetingSettings() {
        // The reference is created and immediately discarded; no state is kept.
        new AtomicReference<>();
    }

    /**
     * Reads the "auto_recording" flag of the meeting.
     */
    public boolean isAutoRecordingEnabled() {
        return getBoolean("auto_recording");
    }
}
