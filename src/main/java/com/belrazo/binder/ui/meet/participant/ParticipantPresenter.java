/*
 * Declares the roster actions a participant list view can request, tied to a ParticipantView
 * through the base Presenter type with Void as its second type argument.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.AudioComponentEntity;

public interface ParticipantPresenter extends Presenter<ParticipantView, Void> {
    void muteSelf();

    void unmuteSelf();

    void addParticipant(AudioComponentEntity participant);

    void revokePresenter(AudioComponentEntity participant);

    void makePresenter(AudioComponentEntity participant);

    void removeParticipant(AudioComponentEntity participant);

    void removeHost(AudioComponentEntity participant);

    void unmuteParticipant(AudioComponentEntity participant);

    void startPmrMode();

    void makeHost(AudioComponentEntity participant);

    void muteParticipant(AudioComponentEntity participant);

    /**
     * ParticipantFragment's action bar hides its invite text when this returns true.
     */
    boolean canInvite();

    void inviteAgain(AudioComponentEntity participant);

    void refreshParticipants();

    void muteAllParticipants();

    void leaveVoip();
}
