/*
 * Holds a snapshot of one meeting participant's display state. Identity and flags are copied from
 * an AudioComponentEntity, while muted, blocked and window size are set separately through
 * setters. isSameParticipant compares only participant ids, whereas equalsState compares every
 * field except myself, so a caller can tell a different participant apart from a changed one.
 * copyFrom overwrites every field from another state, and updateFlags refreshes just the audio and
 * presenter flags from a fresh entity.
 */
package com.belrazo.binder.ui.meet.participant2;

import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.meetsdk.VideoStream;

public class ParticipantState {
    private boolean videoStarted;
    private String name;
    private boolean audioEnabled;
    private boolean presenter;
    private boolean myself;
    private boolean muted;
    private boolean blocked;
    private String participantId;
    private VideoStream.Resolution windowMode;

    /**
     * Only the six fields the entity provides are filled here, so muted and blocked start false
     * and windowMode starts null.
     */
    public ParticipantState(AudioComponentEntity audioComponentEntity) {
        videoStarted = audioComponentEntity.isInVideoSession();
        name = audioComponentEntity.getName();
        audioEnabled = audioComponentEntity.isAudioEnabled();
        presenter = audioComponentEntity.isPresenter();
        myself = audioComponentEntity.isMyself();
        participantId = audioComponentEntity.getParticipantId();
    }

    /**
     * A null id never matches, even against another null id, so a state without an id is never the
     * same participant as any state, including itself.
     */
    public boolean isSameParticipant(ParticipantState newState) {
        if (newState == null)
            return false;
        String myParticipantId = this.getParticipantId();
        String newParticipantId = newState.getParticipantId();
        if (myParticipantId == null || newParticipantId == null)
            return false;
        return myParticipantId.equals(newParticipantId);
    }

    /**
     * Unlike isSameParticipant, two null ids or two null names count as equal here.
     */
    public boolean equalsState(ParticipantState newState) {
        if (newState == null)
            return false;
        if (participantId == null) {
            if (newState.getParticipantId() != null)
                return false;
        } else {
            if (!participantId.equals(newState.getParticipantId()))
                return false;
        }

        if (name == null) {
            if (newState.getName() != null)
                return false;
        } else {
            if (!name.equals(newState.getName()))
                return false;
        }

        VideoStream.Resolution newWindowMode = newState.getWindowMode();
        // Window sizes match by width and height, not by reference; one null and one non-null counts
        // as a difference.
        if (windowMode != null && newWindowMode != null) {
            if (windowMode.width != newWindowMode.width || windowMode.height != newWindowMode.height) {
                return false;
            }
        } else if (windowMode != null || newWindowMode != null) {
            return false;
        }

        // myself is left out of the comparison, so two states that differ only in that flag are
        // reported equal.
        if (videoStarted == newState.isVideoStarted() &&
                blocked == newState.isBlocked() &&
                muted == newState.isMuted() &&
                audioEnabled == newState.isAudioEnabled() &&
                presenter == newState.isPresenter())
            return true;

        return false;
    }

    /**
     * Name, id, video, muted, blocked and window size are left untouched.
     */
    public void updateFlags(AudioComponentEntity audioComponentEntity) {
        audioEnabled = audioComponentEntity.isAudioEnabled();
        presenter = audioComponentEntity.isPresenter();
    }

    /**
     * newState must not be null, and the Resolution reference is assigned rather than copied, so
     * both states then share one window size object.
     */
    public void copyFrom(ParticipantState newState) {
        videoStarted = newState.isVideoStarted();
        name = newState.getName();
        audioEnabled = newState.isAudioEnabled();
        presenter = newState.isPresenter();
        myself = newState.isMyself();
        participantId = newState.getParticipantId();
        muted = newState.isMuted();
        blocked = newState.isBlocked();
        windowMode = newState.getWindowMode();
    }

    public boolean isVideoStarted() {
        return videoStarted;
    }

    public String getName() {
        return name;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public boolean isMyself() {
        return myself;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isPresenter() {
        return presenter;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getParticipantId() {
        return participantId;
    }

    /**
     * Audio, muted, myself and window size are not included in the text.
     */
    @Override
    public String toString() {
        return getName() + ":" + getParticipantId() + " videoStart=" + isVideoStarted() +
            " isBlocked=" + blocked + " isPresenter=" + isPresenter();
    }

    public void setVideoStarted(boolean videoStarted) {
        this.videoStarted = videoStarted;
    }

    public VideoStream.Resolution getWindowMode() {
        return windowMode;
    }

    public void setWindowMode(VideoStream.Resolution windowMode) {
        this.windowMode = windowMode;
    }

}
