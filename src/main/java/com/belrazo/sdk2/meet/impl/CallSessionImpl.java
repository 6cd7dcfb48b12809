/*
 * Wraps a one-to-one call as a meet session. It holds the Call model, listens on the meet event
 * bus, and keeps a BinderServiceImpl client subscribed to the live meet's session key until the
 * call turns into a meet or the session is released. Participant events decide when the call
 * becomes a meet (clear the call tag, invite the peer when host, drop the client) or ends because
 * the user is alone. Hangup, timeout and endMeetIfAlone write the resulting state into the call
 * log through the static updateCallStatus helpers, and reconnect states are relayed to the
 * listener. The static checkPrivateChatExisting finds, or optionally creates, a private binder
 * with a peer.
 */
package com.belrazo.sdk2.meet.impl;

import android.os.Handler;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.UserBoardRepository;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.AbsCallSession;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallModelHelper;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallSessionImpl extends AbsCallSession {

    private final static String logTag = CallSessionImpl.class.getSimpleName();

    /**
     * new Handler() binds to the looper of the thread that builds this session, so the timeout
     * body posted to it runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set to null by releaseMeetClient, and every use checks for null, so tag writes and invites
     * after release are skipped without error.
     */
    private BinderServiceImpl meetClient;
    private Call call;
    private CallSession.EventListener eventListener2;
    /**
     * Guards the unregister in release so that calling release more than once unregisters only
     * once.
     */
    private boolean registered;

    /**
     * Constructor
     * @param sessionData
     */
    public CallSessionImpl(Call sessionData, MeetSession meetSession) {
        super(meetSession);
        call = sessionData;
        CallModelHelper.getCallLog(sessionData);
        // Registered before the client is set up so bus events reach this instance from the start;
        // release is the only place that undoes it.
        MeetEventBus.register(this);
        registered = true;

        meetClient = new BinderServiceImpl();
        meetClient.setBinderListenerWithOptions(null, null);
        // Subscribes the client to the current live meet's binder, which createUniqueTags and
        // sendInviteWithMeetOption then act on.
        meetClient.subscribeBinder(LiveMeetManager.getInstance().getSessionKey(), null);

        // Only the host starts the call here; other participants do not call onCallStarted from
        // the constructor.
        if (LiveMeetManager.getInstance().isHost()) {
            onCallStarted();
        }
    }

    public static void checkPrivateChatExisting(User user, boolean createIfNotExist, Callback<UserBinder> callback) {
        // A null peer fails with code 404 and returns before any search is made.
        if (user == null) {
            Log.w(logTag, "checkPrivateChatExisting(), <peer> cannot be empty!");
            if (callback != null) {
                callback.onError(404, "invalid peer user");
            }
            return;
        }
        InviteeRepository repository = new UserBoardRepository();
        String myUserId = MyProfileInteractorImpl.getInstance().getSettings().getUserId();
        InviteesVO invitees = new InviteesVO();
        List<String> userIds = new ArrayList<>();
        if (StringUtils.isNotEmpty(myUserId)) {
            userIds.add(myUserId);
        }
        // For a UserImpl the peer's user id is preferred, then org id plus unique id, then email.
        // Only the user-id branch puts the collected list on invitees, so with own id "u1" and
        // peer "u2" the search is for [u1, u2]. The other branches leave out the own id, and a
        // peer that is not a UserImpl gets no criteria at all.
        if (user instanceof UserImpl) {
            String peerUserId = ((UserImpl) user).getUserObject().getUserId();
            if (StringUtils.isNotEmpty(peerUserId)) {
                userIds.add(peerUserId);
                invitees.setUserIds(userIds);
            } else if (StringUtils.isNotEmpty(user.getUniqueId())) {
                Map<String, List<String>> orgUniqueIds = new HashMap<>();
                List<String> uniqueIds = new ArrayList<>();
                uniqueIds.add(user.getUniqueId());
                orgUniqueIds.put(user.getOrgId(), uniqueIds);
                Log.i(logTag, "checkPrivateChatExisting: orgIds={}", orgUniqueIds);
                invitees.setExtraIds(orgUniqueIds);
            } else if (StringUtils.isNotEmpty(user.getEmail())) {
                List<String> emails = new ArrayList<>();
                emails.add(user.getEmail());
                invitees.setEmails(emails);
            }
        }
        // The first match is returned. On an empty or null result the binder is created only when
        // createIfNotExist is set; otherwise the callback receives null.
        repository.searchInvitees(invitees, new Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> result) {
                if (result != null && !result.isEmpty()) {
                    UserBinder userBinder = result.get(0);
                    if (callback != null) {
                        callback.onCompleted(userBinder);
                    }
                } else if (createIfNotExist) {
                    repository.addInvitee(invitees, false, new Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder created) {
                            if (callback != null) {
                                callback.onCompleted(created);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(logTag, "onError: errorCode={}, message={}", errorCode, errorMsg);
                            if (callback != null) {
                                callback.onError(errorCode, errorMsg);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "onError: errorCode={}, message={}", errorCode, errorMsg);
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    public Call getCall() {
        return call;
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetTripleEvent event) {
        event.getCode();
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetObjectEvent event) {
        super.onSubscribeMeetEvent(event);
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetBinderEvent event) {
        // Code 1025 switches the call to a meet when more than two have joined, or when the
        // event's binder is someone else still waiting to answer and more than two are counted in
        // total. For example, two joined plus a third who was just invited gives a total count of
        // 3, so the call switches. Code 1027 checks whether the user is now alone. All other codes
        // are ignored.
        switch (event.getCode()) {
            case 1025: {
                int boundUserCount = countJoinedParticipants();
                boolean wait = !event.binder.isMyself() && event.binder.getInviteResponse() == AudioComponentEntity.ParticipantResponseState.WAIT_FOR_RESPONSE;
                if (boundUserCount > 2 || (wait && countParticipants() > 2)) {
                    disableMxCallFlag();
                    notifyMeetStarted();
                }
            }
            break;
            case 1027: {
                endMeetIfAlone();
            }
            break;
            default:
                break;
        }
    }

    /**
     * On timeout a ringing call becomes NO_ANSWER and an initialized one FAILED.
     */
    @Override
    protected void onCallTimeout() {
        // The handler re-checks meetSession and call for null because the session may have been
        // released before the posted block runs. Only RINGING and INITIALIZED states are changed;
        // any other state is logged and left as it is.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (meetSession == null || call == null) {
                    return;
                }
                // the call will be auto ended
                Log.w(logTag, "startTimer: timeout, the call will be auto ended");
                CallState state = call.getState();
                if (state == CallState.RINGING) {
                    updateCallStatus(call, CallState.NO_ANSWER, null);
                } else if (state == CallState.INITIALIZED) {
                    updateCallStatus(call, CallState.FAILED, null);
                } else {
                    Log.w(logTag, "startTimer: {} is ignoring", state);
                }
            }
        });
    }

    /**
     * Invites the call peer into the meet.
     */
    private void stopTimer2() {
        // Invites only the call's peer by user id. It does nothing when there is no call, when the
        // peer id is empty, or when the client has already been released. Success and failure are
        // only logged, so callers are never told the outcome.
        Log.i(logTag, "invitePeerToMeet");
        if (call == null) {
            return;
        }

        final String peerUserId = call.getPeerUserId();
        Log.i(logTag, "invitePeerToMeet: peerUserId={}", peerUserId);
        if (StringUtils.isEmpty(peerUserId)) {
            return;
        }

        if (meetClient != null) {
            List<String> userIds = Arrays.asList(peerUserId);
            meetClient.sendInviteWithMeetOption(null, userIds, null, null, null, 200, null, false, false, true, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(logTag, "invitePeerToMeet: onCompleted");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(logTag, "invitePeerToMeet: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    private void disableMxCallFlag() {
        // Writes the tag "API_MXCallFlag" with the value "false" on the subscribed binder. On
        // success the client is released, and on error it is kept until the next release.
        if (meetClient != null) {
            Map<String, String> data = new HashMap<>();
            data.put("API_MXCallFlag", Boolean.FALSE.toString());
            meetClient.createUniqueTags(data, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(logTag, "switchToMeet: completed");
                    releaseMeetClient();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(logTag, "switchToMeet: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    private void switchCallToMeet() {
        Log.i(logTag, "switchCall: switching");
        // Only after the manager's switch succeeds does this clear the tag, invite the peer when
        // host and release the client. On failure only a log line is written and the client is
        // kept.
        LiveMeetManager.getInstance().switchCallToMeet(new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag, "switchCallToMeet: completed");
                // 设置标志为false
                disableMxCallFlag();
                if (LiveMeetManager.getInstance().isHost()) {
                    stopTimer2();
                }

                releaseMeetClient();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "switchCallToMeet: errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    private void releaseMeetClient() {
        // Cleans up and then sets the field to null, so a second call does nothing and later
        // callers see the client as gone.
        if (meetClient != null) {
            meetClient.cleanup();
            meetClient = null;
        }
    }

    public static void updateCallStatus(Call call, CallState newStatus, Callback<Void> callback) {
        // The status is written only when the call has a call log from CallModelHelper and
        // newStatus is not null. If either is missing, only a log line is written and the callback
        // is never invoked.
        Log.i(logTag, "updateCallLog: newStatus={}", newStatus);
        UserCallLog userCallLog = call != null ? CallModelHelper.getCallLog(call) : null;
        if (userCallLog != null && newStatus != null) {
            InteractorFactory.getInstance().makeUserCallLogsInteractor().updateCallLogStatus(userCallLog, newStatus.getValue(), callback);
        } else {
            Log.i(logTag, "updateCallLog: call log does not exist!");
        }
    }

    public static void sendCallFeed(Call call, CallState newStatus) {
    }

    public static void updateCallStatus(Call call, CallState newStatus, final String callReserved1, final String callReserved2, Callback<Void> callback) {
        // Same rule as the shorter overload, but it also stores the two reserved strings through
        // updateCallLogDetails.
        Log.i(logTag, "updateCallLog: newStatus={}", newStatus);
        UserCallLog userCallLog = call != null ? CallModelHelper.getCallLog(call) : null;
        if (userCallLog != null && newStatus != null) {
            InteractorFactory.getInstance().makeUserCallLogsInteractor().updateCallLogDetails(userCallLog, newStatus.getValue(), callReserved1, callReserved2, callback);
        } else {
            Log.i(logTag, "updateCallLog: call log does not exist!");
        }
    }

    /**
     * 获取通话状态
     * @return
     */
    @Override
    public CallState getCallState() {
        // Returns null when the session has no call.
        return call != null ? call.getState() : null;
    }

    @Override
    public Meet getMeet() {
        return meetSession != null ? meetSession.getMeet() : null;
    }

    @Override
    public void onSessionEnded() {
        Log.i(logTag, "onSessionEnded");
        if (eventListener2 != null) {
            // The listener receives null rather than this session. It is told before release
            // clears it, so it still hears about the end.
            eventListener2.onCallSessionEnded(null);
        }
        release();
    }

    /**
     * 获取通话的对端
     * @return
     */
    @Override
    public User getPeer() {
        // Falls back to the base class peer when the session has no call.
        return call != null ? call.getPeer() : super.getPeer();
    }

    @Override
    public void sendDtmfCode(char code) {
        Log.i(logTag, "sendDtmfCode: code={}", code);
        // The tone goes through the live meet manager, not through this session's client, so it
        // still works after the client is released.
        LiveMeetManager.getInstance().sendDtmf(code);
    }

    /**
     * 设置通话事件监听
     * @param listener
     */
    @Override
    public void setEventListener(CallSession.EventListener listener) {
        this.eventListener2 = listener;
    }

    /**
     * 挂断
     * @param callback
     */
    @Override
    public void hangup(ApiCallback<String> callback) {
        Log.i(logTag, "hangup() called with listener = {}", callback);
        // With no call, neither the callback nor super.hangup is called.
        if (call == null) {
            Log.w(logTag, "hangup: invalid call");
            return;
        }

        hangingUp = true;
        CallState callState = call.getState();
        Log.i(logTag, "hangup: old state={}", callState);
        // The host maps CONNECTED to ENDED and INITIALIZED, RINGING or CONNECTING to CANCELED.
        // Other states leave the log unchanged. Either way the session is hung up with the callback.
        if (LiveMeetManager.getInstance().isHost()) {
            if (callState == CallState.CONNECTED) {
                // 通话持续中
                updateCallStatus(call, CallState.ENDED, null);
            }
            if (callState == CallState.INITIALIZED || callState == CallState.RINGING || callState == CallState.CONNECTING) {
                // 呼叫中
                updateCallStatus(call, CallState.CANCELED, null);
            }
        } else {
            // A non-host writes ENDED only while connected and in the call.
            if (callState == CallState.CONNECTED && isInCall()) {
                updateCallStatus(call, CallState.ENDED, null);
            }
        }
        // super.hangup runs for every non-null call whatever the log write did. The log updates
        // pass a null callback, so they are not awaited.
        super.hangup(callback);
    }

    @Override
    public void switchToMeet() {
        // The base switch runs first. The manager switch and its follow-up steps run afterwards.
        super.switchToMeet();
        switchCallToMeet();
    }

    @Override
    protected void release() {
        // Base cleanup runs first. Then the listener is cleared, the client is released and the
        // bus is unregistered, so no later event or reconnect reaches a dropped listener.
        super.release();

        eventListener2 = null;
        releaseMeetClient();
        if (registered) {
            MeetEventBus.unregister(this);
            registered = false;
        }
    }

    @Override
    protected void notifyMeetStarted() {
        super.notifyMeetStarted();
        // The host invites the peer before the client is released, because stopTimer2 needs
        // meetClient. Swapping these two steps would silently skip the invite.
        if (LiveMeetManager.getInstance().isHost()) {
            stopTimer2();
        }

        releaseMeetClient();
    }

    @Override
    public void onEvent(MeetSession.ReconnectState event) {
        // The base class handles the state first. Only the states listed here are forwarded to the
        // listener, and timeout is reported the same way as failure.
        super.onEvent(event);
        switch (event) {
            case RECONNECTING: {
                if (eventListener2 != null) {
                    eventListener2.onCallSessionReconnecting(this);
                }
                break;
            }
            case RECONNECTED: {
                if (eventListener2 != null) {
                    eventListener2.onCallSessionReconnected(this);
                }
                break;
            }
            case RECONNECT_FAILED:
            case RECONNECT_TIMEOUT: {
                if (eventListener2 != null) {
                    eventListener2.onCallSessionReconnectFailed(this);
                }
                break;
            }
        }
    }

    @Subscribe
    public void onAudioEvent(MeetEventBus.MeetDataEvent event) {
        // Codes 1794 and 1795 turn the manager's audio on and off. Other codes change nothing.
        switch (event.getCode()) {
            case 1794: {
                LiveMeetManager.getInstance().setAudioEnabled(true);
                break;
            }
            case 1795: {
                LiveMeetManager.getInstance().setAudioEnabled(false);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected boolean endMeetIfAlone() {
        // The call log becomes ENDED only when the base class reports that the meet was deleted
        // and the call was CONNECTED. The base result is returned unchanged either way.
        boolean deleteMeet = super.endMeetIfAlone();
        if (deleteMeet && call != null) {
            CallState callState = call.getState();
            Log.i(logTag, "onRosterLeft: old state={}", callState);
            if (callState == CallState.CONNECTED) {
                // 通话持续中
                updateCallStatus(call, CallState.ENDED, null);
            }
        }

        return deleteMeet;
    }
}
