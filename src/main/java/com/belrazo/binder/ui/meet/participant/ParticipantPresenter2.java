/*
 * Presents a meeting's participant list and carries out mute, unmute, host, presenter, approval,
 * removal and invite actions through the singleton LiveMeetManager, reporting progress and results
 * to an attached ParticipantView. attachView loads the current participants and records the local
 * one; bindModel registers on MeetEventBus so the Otto subscriber methods forward speaker, roster
 * and mute-state events to the view, and cleanup unregisters. startPmrMode creates roomSubscriber,
 * whose roster listener fills approvedParticipants and splits join requests from users already in
 * the call. addParticipant and revokePresenter do nothing until then. Each callback that touches
 * the view first checks it for null, because detachView can clear it while a request is still
 * pending.
 */
package com.belrazo.binder.ui.meet.participant;

import android.text.TextUtils;

import com.belrazo.binder.core.ApprovalStatus;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.Roster.Speaker;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParticipantPresenter2 implements ParticipantPresenter {
    private final static String TAG = "k";

    /**
     * Null until startPmrMode builds it and again after cleanup; the approval calls are skipped
     * while it is null.
     */
    private BinderServiceImpl roomSubscriber;
    /**
     * Stays null until attachView finds the participant whose isMyself() is true; muteSelf and
     * unmuteSelf use it when there is no audio provider.
     */
    private AudioComponentEntity myParticipant = null;
    /**
     * Appended to by onRosterRemoved with entries whose waiting-room status is approved and never
     * cleared there, so one user can appear several times; removeHost removes every copy it
     * matches.
     */
    private List<AudioComponentEntity> approvedParticipants = new ArrayList<>();
    private ParticipantView view;

    @Override
    public void unmuteParticipant(AudioComponentEntity participant) {
        // The manager's unmute call takes a list, so the single participant is wrapped; both
        // outcomes only hide the progress indicator.
        List<Participant> participants = new ArrayList<>();
        participants.add(participant);
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInstance().unmuteParticipants(participants, new Callback<Void>() {
            @Override
            public void onCompleted(Void input) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void muteParticipant(AudioComponentEntity participant) {
        if (view != null) {
            view.showProgress();
        }
        // Picks the route: the local participant is muted by stopping the audio provider's
        // listening when a provider exists, while anyone else, or the local user without a
        // provider, goes through muteParticipants. Only that second route shows an error on
        // failure.
        if (participant.isMyself() && LiveMeetManager.getInstance().getAudioProvider() != null) {
            Log.i(TAG, "mute: sent mute request to mms.");
            LiveMeetManager.getInstance().getAudioProvider().stopListening(new Callback<Void>() {
                @Override
                public void onCompleted(Void input) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            Log.i(TAG, "mute: sent mute request to biz.");
            List<Participant> participants = new ArrayList<>();
            participants.add(participant);
            LiveMeetManager.getInstance().muteParticipants(participants, new Callback<Void>() {
                @Override
                public void onCompleted(Void input) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    if (view != null) {
                        view.hideProgress();
                        view.showError(R.string.Audio_connection_failed_Please_try_again);
                    }
                }
            });
        }
    }

    @Override
    public void muteSelf() {
        // With an audio provider, stopListening gets a null callback, so no progress indicator is
        // shown or hidden on this route; only the muteParticipants route, which mutes
        // myParticipant, shows progress and an error on failure.
        if (LiveMeetManager.getInstance().getAudioProvider() != null) {
            Log.i(TAG, "muteMyself: send mute request to mms.");
            LiveMeetManager.getInstance().getAudioProvider().stopListening(null);
        } else {
            Log.i(TAG, "muteMyself: send mute request to biz.");
            if (view != null) {
                view.showProgress();
            }
            List<Participant> participants = new ArrayList<>();
            participants.add(myParticipant);
            LiveMeetManager.getInstance().muteParticipants(participants, new Callback<Void>() {
                @Override
                public void onCompleted(Void input) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    if (view != null) {
                        view.hideProgress();
                        view.showError(R.string.Audio_connection_failed_Please_try_again);
                    }
                }
            });
        }
    }

    @Override
    public void unmuteSelf() {
        if (view != null) {
            view.showProgress();
        }
        // Progress is shown before branching, so both the provider route and the muteParticipants
        // route hide it in their callbacks.
        if (LiveMeetManager.getInstance().getAudioProvider() != null) {
            Log.i(TAG, "unmuteMyself: send unmute request to mms.");
            LiveMeetManager.getInstance().getAudioProvider().startListening(new Callback<Void>() {
                @Override
                public void onCompleted(Void input) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            Log.i(TAG, "unmuteMyself: send unmute request to biz.");
            if (view != null) {
                view.showProgress();
            }
            List<Participant> participants = new ArrayList<>();
            participants.add(myParticipant);
            LiveMeetManager.getInstance().unmuteParticipants(participants, new Callback<Void>() {
                @Override
                public void onCompleted(Void input) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    if (view != null) {
                        view.hideProgress();
                        view.showError(R.string.Audio_connection_failed_Please_try_again);
                    }
                }
            });
        }
    }

    @Override
    public void makePresenter(AudioComponentEntity participant) {
        // Delegates straight to the manager with no progress indicator and no result handling.
        LiveMeetManager.getInstance().makePresenter(participant);
    }

    @Override
    public void revokePresenter(AudioComponentEntity participant) {
        if (roomSubscriber != null) {
            // Marks the user denied through the room subscription; both outcomes are ignored, and
            // nothing happens before startPmrMode or after cleanup.
            roomSubscriber.setRoomUserStatus(participant, ApprovalStatus.denied,
                    new com.belrazo.binder.service.Callback<Void>() {
                        @Override
                        public void onCompleted(Void input) {
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });

        }
    }

    @Override
    public boolean canInvite() {
        // The result equals the manager's isRoomLocked(): true when the room is locked, false
        // otherwise.
        if (LiveMeetManager.getInstance().isRoomLocked()) {
            return true;
        }
        return false;
    }


    @Override
    public void cleanup() {
        // Unregistering from the bus first stops further events; releasing and nulling
        // roomSubscriber turns later approval calls into no-ops. The view is left to detachView.
        MeetEventBus.unregister(this);
        if (roomSubscriber != null) {
            roomSubscriber.cleanup();
            roomSubscriber = null;
        }
    }

    // Approves a waiting user so they can join the room.
    @Override
    public void addParticipant(AudioComponentEntity participant) {
        if (view != null) {
            view.showProgress();
        }

        // Sets the user's status to approved; onRosterChanged also calls this to approve waiting
        // users who have already joined.
        if (roomSubscriber != null) {
            roomSubscriber.setRoomUserStatus(participant, ApprovalStatus.approved,
                    new com.belrazo.binder.service.Callback<Void>() {
                        @Override
                        public void onCompleted(Void input) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    });
        }
    }

    @Override
    public void makeHost(AudioComponentEntity participant) {
        // AudioComponentEntity is used as a Participant elsewhere in this class, so the cast
        // passes the same object to the manager.
        LiveMeetManager.getInstance().makeHost((Participant) participant);
    }

    @Override
    public void removeHost(AudioComponentEntity participant) {
        // Matches by user id with TextUtils.equals, which treats two nulls as equal, revokes each
        // match and removes it through the iterator so the list can shrink during the loop; all
        // matches are handled, not just the first.
        if (participant != null && approvedParticipants.size() > 0) {
            Iterator<AudioComponentEntity> iterator = approvedParticipants.iterator();
            while (iterator.hasNext()) {
                AudioComponentEntity item = iterator.next();
                if (TextUtils.equals(participant.getUserId(), item.getUserId())) {
                    revokePresenter(item);
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void removeParticipant(AudioComponentEntity participant) {
        // The outcome is only logged; the view is not told.
        LiveMeetManager.getInstance().removeParticipant(participant, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void input) {
                Log.i(TAG, "onRemoveParticipant sucess");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "invonRemoveParticipantite(), errorCode={}, message={}", errorCode,
                        message);
            }
        });
    }

    @Override
    public void bindModel(Void aVoid) {
        // Registering lets the @Subscribe methods below receive events; cleanup must be called to
        // undo it.
        MeetEventBus.register(this);
    }

    @Override
    public void detachView() {
        // Only drops the view reference; bus registration and roomSubscriber stay alive, and their
        // callbacks skip view work until a view is attached again.
        view = null;
    }

    @Override
    public void attachView(ParticipantView participantView) {
        // participantView must be non-null because it is used at once. Every participant from the
        // manager is cast to AudioComponentEntity, and if several report isMyself() the last one
        // wins.
        view = participantView;
        List<Participant> participants = LiveMeetManager.getInstance().getParticipants();
        view.setListItems(participants);
        for (Participant p : participants) {
            AudioComponentEntity entity = (AudioComponentEntity) p;
            entity.getAudioStatus();
            if (p.isMyself()) {
                myParticipant = entity;
            }
        }

    }

    // Updates the list of active speakers.
    @com.squareup.otto.Subscribe
    public void onAudioEvent(MeetEventBus.MeetAudioEvent audioEvent) {
        // Only code 1797 is handled; its data is cast to a list of Speaker and passed to the view,
        // and other codes are ignored.
        switch (audioEvent.getCode()) {
            case 1797:
                if (view != null) {
                    List<Speaker> speakerses = (List<Speaker>) audioEvent.getData();
                    view.showSpeakers(speakerses);
                }
                break;
        }
    }


    @Override
    public void muteAllParticipants() {
        // Mute-all needs an active audio conference and host rights; otherwise it returns without
        // telling the view.
        if (LiveMeetManager.getInstance().getAudioConference() == null) {
            return;
        }

        if (LiveMeetManager.getInstance().isHost()) {
            LiveMeetManager.getInstance().muteAll(new Callback<Void>() {
                @Override
                public void onCompleted(Void input) {
                    if (view != null) {
                        view.showMessage(R.string.Muted_Successfully);
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    if (view != null) {
                        view.showError(R.string.Failed_to_Mute);
                    }
                }
            });
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetBinderEvent binderEvent) {
        // Codes 1025, 1026 and 1027 add, remove or update the entity carried in
        // binderEvent.binder; 1028 and 1034 both trigger onRoomUpdated; other codes are ignored.
        switch (binderEvent.getCode()) {
            case 1025:
                if (view != null) {
                    view.addParticipant(binderEvent.binder);
                }
                break;
            case 1026:
                if (view != null) {
                    view.removeParticipant(binderEvent.binder);
                }
                break;
            case 1027:
                if (view != null) {
                    view.updateParticipant(binderEvent.binder);
                }
                break;
            case 1028:
            case 1034:
                if (view != null) {
                    view.onRoomUpdated();
                }
                break;
        }
    }

    @Override
    public void startPmrMode() {
        // Each call builds a new BinderServiceImpl over the manager's meet binder. The roster
        // listener is attached before subscribeRoomUsers starts the subscription.
        roomSubscriber = new BinderServiceImpl(LiveMeetManager.getInstance().getMeetBinder());
        roomSubscriber.setRosterListener(new BinderApi.AudioListener() {
            @Override
            public void onRosterRemoved(List<AudioComponentEntity> roster) {
                // Approved entries are collected before the view check, so approvedParticipants
                // fills even while no view is attached; the whole roster, approved or not, goes to
                // showApprovedList.
                if (roster != null && roster.size() > 0) {
                    for (AudioComponentEntity entity : roster) {
                        if (entity.getWaitingRoomStatus() == ApprovalStatus.approved) {
                            approvedParticipants.add(entity);
                        }
                    }
                }
                if (view != null) {
                    view.showApprovedList(roster);
                }
            }

            @Override
            public void onRosterAdded(List<AudioComponentEntity> roster) {
                // Newly added roster entries are shown as the waiting list.
                if (view != null) {
                    view.showWaitingList(roster);
                }
            }

            @Override
            public void onRosterChanged(List<AudioComponentEntity> roster) {
                // Runs only with a view attached. Each waiting entry is matched by user id against
                // the manager's participants; if the matching participant's invite response is
                // JOINED, the entry is removed from the roster in place and approved through
                // addParticipant, and the break stops the search for that entry. Example: roster
                // [A, B] with A already joined approves A and shows [B] as join requests.
                if (view != null) {
                    List<Participant> participants = LiveMeetManager.getInstance().getParticipants();
                    Iterator<AudioComponentEntity> iterator = roster.iterator();
                    if (participants != null && participants.size() > 0) {
                        while (iterator.hasNext()) {
                            AudioComponentEntity waitItem = iterator.next();
                            // Entries with an empty user id are never matched and stay as join
                            // requests.
                            if (!org.apache.commons.lang3.StringUtils.isEmpty(waitItem.getUserId())) {
                                for (Participant item : participants) {
                                    if (((AudioComponentEntity) item).getUserId().equals(waitItem.getUserId())) {
                                        if (((AudioComponentEntity) item).getInviteResponse() == AudioComponentEntity.ParticipantResponseState.JOINED) {
                                            iterator.remove();
                                            addParticipant(waitItem);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // When every entry was approved, showJoinRequests is not called at all.
                    if (roster.size() > 0) {
                        view.showJoinRequests(roster);
                    }
                }
            }
        });
        // Delivers the current room users once subscribed; a null roster is not shown and errors
        // are only logged.
        roomSubscriber.subscribeRoomUsers(new com.belrazo.binder.service.Callback<List<AudioComponentEntity>>() {
            @Override
            public void onCompleted(List<AudioComponentEntity> roster) {
                if (view != null) {
                    if (roster != null) {
                        view.showParticipants(roster);
                    }
                }
            }

            @Override
            public void onError(final int errorCode, final String error) {
                Log.e(TAG, "onError subscribeMeetRoom with: errorCode = {}, message = {}", errorCode,
                        error);
            }
        });

    }

    @Override
    public void refreshParticipants() {
        LiveMeetManager.getInstance().reloadParticipants(new Callback<Void>() {
            @Override
            public void onCompleted(Void input) {

            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {

                }
            }
        });
    }

    @Override
    public void leaveVoip() {
        // Progress wraps leaveAudio and is hidden on both outcomes.
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInstance().leaveAudio(new Callback<Void>() {
            @Override
            public void onCompleted(Void input) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetObjectEvent objectEvent) {
        // Code 267 carries the mute state; its data must be a non-null Boolean because it is
        // unboxed for updateMuteState.
        switch (objectEvent.getCode()) {
            case 267:
                if (view != null) {
                    view.updateMuteState((Boolean) objectEvent.getData());
                }
                break;
        }
    }

    @Override
    public void inviteAgain(AudioComponentEntity r) {
        if (null == r) {
            Log.w(TAG, "reInvite(), <roster> cannot be null!");
            return;
        }

        String email = r.getEmail();
        String userId = r.getParticipantId();
        String userName = r.getName();
        String phone = r.getPhoneNumber();
        List<String> emails = new ArrayList<String>();
        List<String> userIds = new ArrayList<String>();
        List<String> teamIds = new ArrayList<String>();
        List<String> names = new ArrayList<>();
        List<String> phones = new ArrayList<>();
        // A single user is invited by one contact value only, in the order email, phone, name,
        // then participant id: with an empty email and a phone set, only the phone is sent. A team
        // is invited by its team id alone.
        if (!r.isTeam()) {
            if (!org.apache.commons.lang3.StringUtils.isEmpty(email)) {
                emails.add(email);
            } else if (!org.apache.commons.lang3.StringUtils.isEmpty(phone)) {
                phones.add(phone);
            } else if (!org.apache.commons.lang3.StringUtils.isEmpty(userName)) {
                names.add(userName);
            } else if (!org.apache.commons.lang3.StringUtils.isEmpty(userId)) {
                userIds.add(userId);
            }
        } else {
            Team2 team = r.getTeam();
            if (null != team && !org.apache.commons.lang3.StringUtils.isEmpty(team.getTeamId())) {
                teamIds.add(team.getTeamId());
            }
        }

        // The invite goes out only when one of the lists has an entry; success notifies the view,
        // while failure is only logged.
        if (emails.size() > 0 ||
                userIds.size() > 0 ||
                teamIds.size() > 0 ||
                names.size() > 0 || phones.size() > 0) {
            LiveMeetManager.getInstance().inviteParticipants(
                    phones,
                    emails,
                    userIds,
                    names,
                    teamIds,
                    null,
                    null,
                    new Callback<Void>() {
                        @Override
                        public void onCompleted(Void ignore) {
                            if (view != null) {
                                view.onInviteSent();
                            }
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            Log.e(TAG, "invite(), errorCode={}, message={}", error.getCode(), error
                                    .getMessage());
                        }
                    }
            );

        } else {
            Log.w(TAG, "reInvite(), invalid parameters!");
        }

    }


}
