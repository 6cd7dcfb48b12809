/*
 * Runs a one-to-one audio call on top of a meet session and turns roster changes and binder
 * callbacks into call states reported to `eventListener`. The constructor registers with
 * `MeetEventBus`, wires a binder listener and subscribes the `UserBinder`. If the user is already
 * in the meet, it starts the call and may invite the peer, first through the binder and then
 * through the meet. Roster events (codes 1025/1026/1027), peer-join checks and the timeout move
 * `callState` between CONNECTING, CONNECTED, DECLINED, CANCELED, NO_ANSWER and ENDED. `release()`
 * clears the state, drops the interactor and unregisters, and `onSessionEnded` reaches it at the
 * end.
 */
package com.belrazo.sdk2.meet.impl;

import android.os.Handler;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.event.Settings2;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.AbsCallSession;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioCallSessionImpl extends AbsCallSession {

    private static final String TAG = AudioCallSessionImpl.class.getSimpleName();

    /**
     * Returned by `getPeer` whenever the superclass has no peer of its own.
     */
    private final User fallbackPeer;

    private final Meet meet;
    private final UserBinder userBinder;
    /**
     * Set to null by `releaseInteractor`, so every use first checks it for null.
     */
    private BinderApi interactor;

    /**
     * Built with no argument, so it posts to the looper of the thread that constructs the session,
     * which must have one.
     */
    private Handler handler = new Handler();
    /**
     * Stays null until a state is set, and goes back to null on release; `onSessionEnded` treats
     * null like an active call and reports ENDED.
     */
    private CallState callState;
    /**
     * Keeps `release` from unregistering from `MeetEventBus` twice.
     */
    private boolean subscribed;

    public AudioCallSessionImpl(User peer, Meet meet, MeetSession meetSession) {
        super(meetSession);
        fallbackPeer = peer;
        this.meet = meet;
        MeetEventBus.register(this);
        subscribed = true;
        userBinder = ((MeetImpl) meet).getUserBinder();
        interactor = new BinderServiceImpl();
        // Of the listener's callbacks, only `onOnlineChanged`, `onSynced` and `onPagesRemoved2` do
        // anything. The first two re-check whether the peer has joined.
        interactor.setBinderListenerWithOptions(
                new BinderApi.BinderListener() {
                    @Override
                    public void onOnlineChanged(boolean online) {
                        stopTimer2();
                    }

                    @Override
                    public void onSynced() {
                        stopTimer2();
                    }

                    @Override
                    public void onPagesRemoved2(List<BoardMember> members) {
                        // Fewer than two joined participants while still in a call means the peer
                        // left. For example, one joined (only me) gives 1 < 2, and the call is
                        // reported DECLINED.
                        if (LiveMeetManager.getInstance().isInMeet()
                                && countJoinedParticipants() < 2
                                && isInCall()) {
                            callState = CallState.DECLINED;
                            if (eventListener != null) {
                                eventListener.onCallStateChanged(callState);
                            }
                            Log.i(TAG, "onPagesRemoved2: declined by peer");
                            // With files to save and the feature active, a `Settings2` event is
                            // posted instead of hanging up here.
                            if (LiveMeetManager.getInstance().isInMeet()
                                    && LiveMeetManager.getInstance().hasFilesToSave()
                                    && MeetFeatures.isActive()) {
                                Settings2 settings2 = Settings2.createWithPriority(5001);
                                EventBus.getDefault().post(settings2);
                            } else {
                                // Calls the superclass `hangup` directly. This class's `hangup`
                                // would see the same fewer-than-two condition and overwrite
                                // DECLINED with CANCELED.
                                AudioCallSessionImpl.super.hangup(null);
                            }
                        }
                    }

                    @Override
                    public void onReady() {}

                    @Override
                    public void onCompleted2() {}

                    @Override
                    public void onDeclined() {}

                    @Override
                    public void onItemUpdate(BinderApi.ItemUpdate update) {}

                    @Override
                    public void onPageProgress(BoardMember member, long timestamp) {}

                    @Override
                    public void onFailed(int errorCode, String message) {}

                    @Override
                    public void onWarning(int errorCode, String message) {}

                    @Override
                    public void onError2(int errorCode, String message) {}

                    @Override
                    public void onCleared() {}

                    @Override
                    public void onPagesAdded2(List<BoardMember> members) {}

                    @Override
                    public void onPagesChanged(List<BoardMember> members) {}
                },
                null);
        interactor.subscribeUserBinder(userBinder, null);
        // Already in the meet: start the call now. The binder invitation is sent only when the
        // binder has a scheduled start time of 0; a null binder sends none.
        if (LiveMeetManager.getInstance().isInMeet()) {
            onCallStarted();
            if (userBinder != null && userBinder.getScheduledStartTime() == 0) {
                sendBinderInvitation(peer);
            }
        } else {
            // Not yet in the meet, so the call waits in CONNECTING.
            callState = CallState.CONNECTING;
        }
    }

    /**
     * Marks the call CONNECTED when the first roster entry that is not myself is in the VoIP
     * channel or the telephony session; otherwise the state is left unchanged. Runs after online
     * changes, syncs and reconnects.
     */
    private void stopTimer2() {
        // Reads the field once into a local, so the null check and the later use see the same
        // session.
        MeetSession meetSession = this.meetSession;
        if (meetSession == null) {
            Log.w(TAG, "checkPeerJoined: no meet session");
            return;
        }
        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants == null) {
            return;
        }
        // Only the first participant other than myself is checked
        for (MeetParticipant participant : participants) {
            // Each participant must be a `MeetParticipantImpl`; any other type throws
            // `ClassCastException`.
            MeetParticipantImpl participantImpl = (MeetParticipantImpl) participant;
            AudioComponentEntity entity = participantImpl.getSessionRoster();
            if (entity != null && !entity.isMyself()) {
                boolean isVoipJoined = entity.isInVoipChannel();
                boolean isTelJoined = entity.isInTelephonySession();
                Log.i(
                        TAG,
                        "checkPeerJoined: isVoipJoined={}, isTelJoined={}",
                        isVoipJoined,
                        isTelJoined);
                if (isVoipJoined || isTelJoined) {
                    callState = CallState.CONNECTED;
                    if (eventListener != null) {
                        eventListener.onCallStateChanged(callState);
                    }
                }
                // Stops at the first non-self entry whether or not it joined, so later
                // participants are never looked at.
                break;
            }
        }
    }

    /**
     * Sends the `API_MXCallFlag` key set to "false" through `createUniqueTags`. The interactor is
     * released only on success; an error leaves it in place.
     */
    private void switchInteractorToMeet() {
        if (interactor != null) {
            Map<String, String> userSettingsMap = new HashMap<>();
            userSettingsMap.put("API_MXCallFlag", Boolean.FALSE.toString());
            interactor.createUniqueTags(
                    userSettingsMap,
                    new Callback<Void>() {
                        @Override
                        public void onCompleted(Void o) {
                            Log.i(TAG, "switchToMeet: completed");
                            releaseInteractor();
                        }

                        @Override
                        public void onError(int i, String errorMsg) {
                            Log.e(TAG, "switchToMeet: errorCode={}, message={}", i, errorMsg);
                        }
                    });
        }
    }

    /**
     * Safe to call repeatedly, because the second call finds null and does nothing.
     */
    private void releaseInteractor() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public CallState getCallState() {
        return callState;
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    public User getPeer() {
        User peer = super.getPeer();
        return peer == null ? fallbackPeer : peer;
    }

    @Override
    public void hangup(ApiCallback<String> callback) {
        // Fewer than two joined participants means the call never connected, so hanging up reports
        // CANCELED. For example, only myself joined gives 1 < 2. With two or more, the state is
        // left to `onSessionEnded`.
        if (LiveMeetManager.getInstance().isInMeet() && countJoinedParticipants() < 2) {
            callState = CallState.CANCELED;
            if (eventListener != null) {
                eventListener.onCallStateChanged(callState);
            }
        }

        super.hangup(callback);
    }

    @Override
    public void onSessionEnded() {
        Log.i(TAG, "onSessionEnded: mCallState={}", callState);

        // Null, CONNECTED and CONNECTING all become ENDED. DECLINED, CANCELED and NO_ANSWER keep
        // their more specific reason.
        if (callState == null
                || (callState == CallState.CONNECTED || callState == CallState.CONNECTING)) {
            callState = CallState.ENDED;
        }

        if (eventListener != null) {
            // NO_ANSWER was already reported by `onCallTimeout`, so only the session-ended
            // callback follows for it.
            if (callState != CallState.NO_ANSWER) {
                eventListener.onCallStateChanged(callState);
            }
            eventListener.onCallSessionEnded(this);
        }

        // Runs even with no listener, so the bus registration and interactor are always dropped.
        release();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetBinderEvent event) {
        switch (event.getCode()) {
            // Roster entered
            case 1025: {
                // Counted once per event and used both for the CONNECTING check and for the
                // escalation check below.
                int joinedUserCount = countJoinedParticipants();
                Log.d(
                        TAG,
                        "Callback_onUserRosterEnter: joinedUserCount={}, roster={}",
                        joinedUserCount,
                        event.binder);

                if (eventListener != null)
                {
                    // Only a peer that has just joined, making exactly two joined, moves the call
                    // to CONNECTING. CONNECTED waits for a 1026 update that shows the peer in VoIP
                    // or telephony.
                    if (!event.binder.isMyself()
                            && event.binder.getInviteResponse()
                                    == AudioComponentEntity.ParticipantResponseState.JOINED
                            && joinedUserCount == 2) {
                        // Ignore rosters with the same user id as the current user
                        if (!TextUtils.equals(
                                event.binder.getUserId(),
                                MyProfileInteractorImpl.getInstance()
                                        .getSettings()
                                        .getUserId()))
                        {
                            callState = CallState.CONNECTING;
                            eventListener.onCallStateChanged(callState);
                        }
                    }
                }

                // True for a non-self roster that has been invited but has not answered yet.
                boolean inviting =
                        !event.binder.isMyself()
                                && event.binder.getInviteResponse()
                                        == AudioComponentEntity.ParticipantResponseState
                                                .WAIT_FOR_RESPONSE;
                // `&&` binds tighter than `||`. The call becomes a meet when three or more have
                // joined, or when a pending invitee brings participants above two. For example,
                // joined 2 and participants 3 with an invitee pending gives true.
                if (joinedUserCount > 2 || inviting && countParticipants() > 2) {
                    switchInteractorToMeet();

                    // Releases the interactor right after createUniqueTags is issued, so the
                    // completion's releaseInteractor finds null and does nothing.
                    notifyMeetStarted();
                }
                break;
            }
            // Roster updated
            case 1026: {
                // Only moves CONNECTING to CONNECTED, and only for a peer that is in VoIP or
                // telephony. Any other state ignores the update.
                AudioComponentEntity entity = event.binder;
                boolean isVoipJoined = entity.isInVoipChannel();
                boolean isTelJoined = entity.isInTelephonySession();

                if (eventListener != null
                        && !entity.isMyself()
                        && callState == CallState.CONNECTING
                        && (isVoipJoined || isTelJoined))
                {
                    // Ignore rosters with the same user id as the current user
                    if (!TextUtils.equals(
                            entity.getUserId(),
                            MyProfileInteractorImpl.getInstance()
                                    .getSettings()
                                    .getUserId()))
                    {
                        Log.d(
                                TAG,
                                "Callback_onUserRosterUpdated: isVoipJoined={}, isTelJoined={}, mCallState={}"
                                        + ", roster={}",
                                isVoipJoined,
                                isTelJoined,
                                callState,
                                entity);
                        callState = CallState.CONNECTED;
                        eventListener.onCallStateChanged(callState);
                    }
                }
                break;
            }
            case 1027:
                // Delegates to the superclass, which decides whether the meet ends.
                endMeetIfAlone();
                break;
            default:
                break;
        }
    }

    @Override
    public void sendDtmfCode(char c) {
        // DTMF tones always throw for this session type.
        throw new UnsupportedOperationException("Not support for Belrazo Audio");
    }

    @Override
    public void switchToMeet() {
        super.switchToMeet();

        // Runs after the superclass switch, so the binder flag update goes out once the meet
        // transition has begun.
        switchInteractorToMeet();
    }

    @Override
    protected void notifyMeetStarted() {
        super.notifyMeetStarted();

        // Once the meet has started, the binder interactor is no longer needed by this call.
        releaseInteractor();
    }

    @Override
    protected void onCallTimeout() {
        // Posted to the handler, so the checks run later on its looper. If the peer joined or the
        // call ended in between, nothing happens.
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (countJoinedParticipants() < 2 && isInCall()) {
                            Log.i(TAG, "onTimeOut: no answer");
                            // Reported here, which is why `onSessionEnded` skips re-reporting
                            // NO_ANSWER.
                            callState = CallState.NO_ANSWER;
                            if (eventListener != null) {
                                eventListener.onCallStateChanged(callState);
                            }
                            if (LiveMeetManager.getInstance().isInMeet()
                                    && LiveMeetManager.getInstance().hasFilesToSave()
                                    && MeetFeatures.isActive()) {
                                Settings2 settings2 = Settings2.createWithPriority(5001);
                                EventBus.getDefault().post(settings2);
                            } else {
                                AudioCallSessionImpl.super.hangup(null);
                            }
                        }
                    }
                });
    }

    @Override
    public void onEvent(MeetSession.ReconnectState reconnectState) {
        super.onEvent(reconnectState);

        // After a reconnect the roster may have changed while offline, so the join check runs
        // again.
        if (reconnectState == MeetSession.ReconnectState.RECONNECTED) {
            stopTimer2();
        }
    }

    /**
     * Invites the peer by exactly one identifier, in this order: user id, then email, then unique
     * id. A unique id goes to the same-org list when my org id matches the peer's; otherwise it
     * goes into a map from the peer's org id to a one-item list. Unused id and email lists stay
     * null, while the other collections are empty.
     */
    private void sendMeetInvitation(User peer) {
        Log.d(TAG, "sendMeetInvitation: peer={}", peer);
        if (peer == null) {
            Log.w(TAG, "sendMeetInvitation: no peer info");
            return;
        }

        // Requires `peer` to be a `UserImpl` whose user object is not null.
        User2 peerUser2 = ((UserImpl) peer).getUserObject();
        List<String> userIds = null;
        List<String> emails = null;
        List<String> mySameOrgContacts = new ArrayList<>();
        Map<String, List<String>> orgUsers = new HashMap<>();

        if (!StringUtils.isEmpty(peerUser2.getUserId())) {
            userIds = new ArrayList<>();
            userIds.add(peerUser2.getUserId());
        } else if (!StringUtils.isEmpty(peerUser2.getEmail())) {
            emails = new ArrayList<>();
            emails.add(peerUser2.getEmail());
        } else {
            // In the same organization as Myself?
            if (InputValidator.isEqual(
                    MyProfileInteractorImpl.getInstance().getSettings().getOrgId(),
                    peer.getOrgId())) {
                mySameOrgContacts.add(peer.getUniqueId());
            } else {
                List<String> uniqueIds = new ArrayList<>();
                uniqueIds.add(peer.getUniqueId());

                orgUsers.put(peer.getOrgId(), uniqueIds);
            }
        }

        LiveMeetManager.getInstance()
                .inviteToMeet(
                        null,
                        emails,
                        userIds,
                        mySameOrgContacts,
                        null,
                        orgUsers,
                        null,
                        new com.belrazo.meetsdk.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.i(TAG, "sendMeetInvitation: completed");
                            }

                            @Override
                            public void onFailed(MeetError meetError) {
                                Log.e(TAG, "sendMeetInvitation: error={}", meetError);
                            }
                        });
    }

    /**
     * Chooses the peer's identifier the same way as `sendMeetInvitation`, but cross-org users are
     * sent as a list of maps with `org_id` and `unique_ids` keys. Both the success and error
     * callbacks go on to `sendMeetInvitation`, so the meet invitation is attempted even when the
     * binder invite fails.
     */
    private void sendBinderInvitation(final User peer) {
        Log.d(TAG, "sendBinderInvitation: peer={}", peer);

        // After release or a switch to meet the interactor is null, and no invitation of either
        // kind is sent.
        if (interactor == null) {
            Log.w(TAG, "sendBinderInvitation: no interactor!");
            return;
        } else if (peer == null) {
            Log.w(TAG, "sendBinderInvitation: no peer info");
            return;
        }

        User2 peerUser2 = ((UserImpl) peer).getUserObject();
        List<String> userIds = null;
        List<String> emails = null;
        List<String> mySameOrgContacts = new ArrayList<>();
        List<Map<String, Object>> orgUsers = new ArrayList<>();

        if (!StringUtils.isEmpty(peerUser2.getUserId())) {
            userIds = new ArrayList<>();
            userIds.add(peerUser2.getUserId());
        } else if (!StringUtils.isEmpty(peerUser2.getEmail())) {
            emails = new ArrayList<>();
            emails.add(peerUser2.getEmail());
        } else {
            // In the same organization as Myself?
            if (InputValidator.isEqual(
                    MyProfileInteractorImpl.getInstance().getSettings().getOrgId(),
                    peer.getOrgId())) {
                mySameOrgContacts.add(peer.getUniqueId());
            } else {
                Map<String, Object> orgInfo = new HashMap<>();
                orgInfo.put("org_id", peer.getOrgId());
                List<String> uniqueIds = new ArrayList<>();
                uniqueIds.add(peer.getUniqueId());
                orgInfo.put("unique_ids", uniqueIds);
                orgUsers.add(orgInfo);
            }
        }

        interactor.sendInviteWithMeetOption(
                emails,
                userIds,
                mySameOrgContacts,
                null,
                orgUsers,
                200,
                null,
                true,
                false,
                true,
                new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.d(TAG, "sendBinderInvitation: onCompleted");
                        sendMeetInvitation(peer);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(
                                TAG,
                                "sendBinderInvitation: errorCode={}, message={}",
                                errorCode,
                                message);
                        sendMeetInvitation(peer);
                    }
                });
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetObjectEvent event) {
        // Meet object events are handed straight to the superclass handler.
        onSubscribeMeetEvent(event);
    }

    @Override
    protected void release() {
        super.release();
        callState = null;

        releaseInteractor();

        if (subscribed) {
            MeetEventBus.unregister(this);
            subscribed = false;
        }
    }
}
