/*
 * Declares the screen callbacks ParticipantPresenter2 drives: incremental participant changes from
 * bus events, roster lists from the room subscription, speaker and mute-state updates, messages
 * and errors passed as string resource ids, and the initial participant list given on attach;
 * progress methods come through BaseView.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.base.BaseView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.Roster.Speaker;

import java.util.List;

public interface ParticipantView extends BaseView {
    void addParticipant(AudioComponentEntity participant);
    void removeParticipant(AudioComponentEntity participant);
    void updateParticipant(AudioComponentEntity participant);
    void onRoomUpdated();

    void onInviteSent();

    void showJoinRequests(List<AudioComponentEntity> participants);
    void showParticipants(List<AudioComponentEntity> participants);
    void showWaitingList(List<AudioComponentEntity> s);
    void showApprovedList(List<AudioComponentEntity> s);
    void showSpeakers(List<Speaker> s);

    void showMessage(int resId);
    void showError(int resId);

    void setListItems(List<Participant> participants);
    void updateMuteState(boolean muted);

}
