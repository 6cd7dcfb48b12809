/*
 * Singleton that places, joins, rejects and cancels calls on top of LiveMeetManager meets, and
 * turns call-log events into cached Call objects. setCallEventListener subscribes to call logs
 * with this object as listener, so onUserCallLogsCreated and onUserCallLogsUpdated receive log
 * changes, hand ringing calls to handleIncomingCall and report updates to the listener. Outgoing
 * and joined calls start or join a meet, query the meet's binder and wrap it in a CallSessionImpl
 * kept in callSession. cancelCall marks a callback's hash, and each asynchronous step checks it
 * through tryCancelCall before going on. ensureNoActiveSession gates every new call on callSession
 * and lastIncomingCall.
 */
package com.belrazo.sdk2.chat.impl;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.CallLogService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CategoryRepository;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.BasicUser;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.call.ContactManager;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.session.MeetSessionApi;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.chat.ChatClient;
import com.belrazo.sdk2.chat.ChatClientUCCallEx;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The singleton implementation of ChatClient  {@link ChatClient}
 * {@link #cleanup()} must be called when the implementation is no longer needed.
 */
public class ChatClientImpl implements ChatClient, CallLogService.CallLogListener {

    final static String LOG_TAG = "ChatClientImpl";
    /**
     * Regex matching every character other than a digit, '*', '#' or '+'; startPBXCall deletes the
     * matches, so "(12) 34-5#" becomes "12345#".
     */
    public static final String PHONE_NUM_PATTERN = "[^0-9*#+]";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private volatile static ChatClientImpl instance = null;
    private MeetSession meetSession;
    /**
     * Call currently being offered to the user; while it is non-null, handleIncomingCall ignores
     * further incoming calls. It is cleared on a finished update state, by ensureNoActiveSession,
     * or when the listener is removed.
     */
    private Call lastIncomingCall;
    private ChatClientUCCallEx.CallEventListener callEventListener;
    /**
     * Call caches keyed by call id, so repeated created or updated logs for one id resolve to the
     * same Call instance that lastIncomingCall and callSession are compared against.
     */
    private Map<String, Call> ucCallsById = new HashMap<>();
    private Map<String, Call> pbxCallsById = new HashMap<>();
    /**
     * Cancellation flags keyed by ApiCallback.hashCode(); two callbacks with equal hash codes
     * share one flag.
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();
    /**
     * Session of the current call, set by makeCallSession and cleared when an update reports a
     * finished state, when ensureNoActiveSession finds it stale, or when the listener is removed.
     */
    CallSessionImpl callSession;
    CallLogService callLogsInteractor;

    /**
     * Double-checked locking: the unsynchronized check avoids locking once created, and the second
     * check inside the lock stops two threads from each creating an instance. cleanup nulls the
     * field, so the next call builds a fresh object.
     */
    public static ChatClientImpl getInstance() {
        if (instance == null) {
            synchronized (ChatClientImpl.class) {
                if (instance == null) {
                    instance = new ChatClientImpl();
                }
            }
        }
        return instance;
    }

    /**
     * An empty userId returns without calling apiCallback; a successful lookup with a null result
     * also leaves apiCallback uncalled.
     */
    public void addContactWithUserId(String userId, final ApiCallback<User> apiCallback) {
        if (StringUtils.isEmpty(userId)) {
            return;
        }

        ContactManager.getInstance().retrieveContact(userId, new Callback<BasicUser>() {
            @Override
            public void onCompleted(BasicUser result) {
                Log.i(LOG_TAG, "addContactWithUserId: completed");
                if (apiCallback != null && result != null) {
                    apiCallback.onCompleted(new UserImpl(result));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "onError: errorCode={}, message={}", errorCode, errorMessage);
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void cancelCall(int callbackHash) {
        if (LiveMeetManager.hasActiveMeet()) {
            Log.i(LOG_TAG, "cancelCall: meet existing, end directly!");
            LiveMeetManager.getInstance().leaveMeetSafely(null);
        }

        Log.i(LOG_TAG, "cancelCall: callbackHash={}", callbackHash);
        canceledCallbacks.put(callbackHash, true);
    }

    @Override
    public void cleanup() {
        Log.i(LOG_TAG, "cleanup() called");
        if (meetSession != null) { // leave meet session if any
            Log.w(LOG_TAG, "cleanup: meet session is not null and end it now.");
            meetSession.endOrLeaveMeet(new ApiCallback<String>() {
                @Override
                public void onCompleted(String result) {
                    meetSession.cleanup();
                    meetSession = null;
                    instance = null;
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(LOG_TAG, "cleanup: endOrLeaveMeet onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                    meetSession.cleanup();
                    meetSession = null;
                    instance = null;
                }
            });
        }

        SdkHolder.getSdk().cleanup();
        if (callEventListener != null) {
            // Passing null tears down contacts, the call-log interactor, callSession and both call
            // caches.
            setCallEventListener(null);
        }
        instance = null;
    }

    /**
     * Returns null when ContactManager has no contact for the number.
     */
    public User getContactWithNumber(String phoneNumber) {
        User2 user2 = ContactManager.getInstance().findContact(phoneNumber);
        if (user2 != null) {
            return new UserImpl(user2);
        }

        return null;
    }

    @Override
    public void getContactWithUniqueId(final String uniqueId, final String orgId, final ApiCallback<User> callback) {
        Log.i(LOG_TAG, "getContactWithUniqueId() called() with uniqueId = {}, orgId = {}, " +
                "callback = {}", uniqueId, orgId, callback);
        final CategoryRepository userContactsService = InteractorFactory.getInstance().makeUserContactsInteractor();
        userContactsService.registerListener(SdkHolder.getSdk(), null);
        userContactsService.listCategories(new Callback<Collection<BasicUser>>() {
            @Override
            public void onCompleted(Collection<BasicUser> result) {
                Log.i(LOG_TAG, "getContactWithUniqueId() subscribe contacts success with contact size = {}",
                        result.size());
                // Find target user id by uniqueId and orgId
                User user = null;
                for (BasicUser user2 : result) {
                    if (user2 != null &&
                            TextUtils.equals(uniqueId, ((User2) user2).getUniqueId()) &&
                            TextUtils.equals(orgId, ((User2) user2).getOrgId())) {
                        user = new UserImpl((User2) user2);
                        break;
                    }
                }
                // The temporary repository is released before the result is delivered.
                userContactsService.cleanup();
                callback.onCompleted(user);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "getContactWithUniqueId() subscribe failed with errorCode = {}, " +
                        "errorMsg = {}", errorCode, errorMessage);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Looks the id up through findContactByName and returns null when nothing is found.
     */
    public User getContactWithUserId(String userId) {
        User2 user2 = ContactManager.getInstance().findContactByName(userId);
        if (user2 != null) {
            return new UserImpl(user2);
        }

        return null;
    }

    /**
     * False for a null user; otherwise PhoneNumberUtils.compare decides whether the two numbers
     * match, ignoring formatting.
     */
    public boolean isMobileNumber(String phoneNumber, User2 user) {
        return user != null && PhoneNumberUtils.compare(phoneNumber, user.getPhoneNumber());
    }

    @Override
    public void joinCall(final Call call, final ApiCallback<CallSession> callback) {
        Log.i(LOG_TAG, "joinCall() called with: call = {}, apiCallback = {}", call, callback);
        if (call == null) {
            Log.w(LOG_TAG, "joinCall: <call> cannot be null!");
            return;
        }

        LiveMeetManager.getInstance().setMeetFlagsFor(true, false);
        // Used only on the existing-meet path, passed to joinMeetBySessionKey below.
        final LiveMeetManager.MeetStartCallback meetStartCallback = new LiveMeetManager.MeetStartCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                Log.i(LOG_TAG, "joinCall() success.");
                if (tryCancelCall(callback, null)) return;

                makeCallSession(call, meetId, callback);
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMsg) {
                Log.e(LOG_TAG, "joinCall() called with: call = {}, apiCallback = {}", call, callback);
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onWaitingStateChanged(LiveMeetManager.MeetWaitingState state) {
            }
        };

        if (StringUtils.isEmpty(call.getMeetId())) { // new meet
            // On this path an active session returns without reporting to callback.
            if (!ensureNoActiveSession()) {
                return;
            }

            final MeetSessionApi.MeetJoinConfig options = new MeetSessionApi.MeetJoinConfig();
            options.topic = BinderSdkController.getFormattedString(R.string._s_Call,
                    new Object[]{MyProfileInteractorImpl.getInstance().getSettings().getName()});
            options.personalMeet = true;
            LiveMeetManager.getInstance().setMeetFlagsFor(true, false);
            LiveMeetManager.getInstance().startSessionWithOptions(options, null, false,
                    new LiveMeetManager.MeetCreateCallback() {
                        @Override
                        public void onMeetStarted(String meetId) {
                            Log.i(LOG_TAG, "joinCall() success.");
                            if (tryCancelCall(callback, null)) return;

                            CallSessionImpl.updateCallStatus(call, CallState.CONNECTING, LiveMeetManager.getInstance().getSessionKey(),
                                    LiveMeetManager.getInstance().getBinderId(), null);
                            makeCallSession(call, meetId, callback);
                        }

                        @Override
                        public void onMeetStartFailed(int errorCode, String errorMsg) {
                            Log.i(LOG_TAG, "onMeetStartFailed: errCode={}, errMsg={}", errorCode, errorMsg);
                            if (callback != null) {
                                callback.onError(errorCode, errorMsg);
                            }
                        }
                    },
                    new LiveMeetManager.JoinResultCallback() {
                        @Override
                        public void onAudioAutoJoined() {
                            Log.i(LOG_TAG, "onAudioAutoJoined");
                            tryCancelCall(callback, null);
                        }

                        @Override
                        public void onAudioAutoJoinFailed(MeetError err) {
                            Log.e(LOG_TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", err.getCode(), err.getMessage());
                            CallSessionImpl.updateCallStatus(call, CallState.FAILED, null);
                            LiveMeetManager.getInstance().leaveMeetSafely(null);
                        }
                    });
        } else {
            final LiveMeetManager.JoinResultCallback resultCallback = new LiveMeetManager.JoinResultCallback() {
                @Override
                public void onAudioAutoJoined() {
                    Log.i(LOG_TAG, "onAudioAutoJoined");
                    if (tryCancelCall(callback, null)) return;

                    // Marks the call CONNECTED once audio joins; if that update fails, the caller
                    // gets the error and the meet is left.
                    if (!StringUtils.isEmpty(call.getMeetId())) {
                        // update call status
                        CallSessionImpl.updateCallStatus(call, CallState.CONNECTED, new Callback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (callback != null) {
                                    callback.onError(errorCode, errorMessage);
                                }
                                LiveMeetManager.getInstance().leaveMeetSafely(null);
                            }
                        });
                    }
                }

                @Override
                public void onAudioAutoJoinFailed(MeetError err) {
                    Log.e(LOG_TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", err.getCode(), err.getMessage());
                    CallSessionImpl.updateCallStatus(call, CallState.FAILED, null);
                    LiveMeetManager.getInstance().leaveMeetSafely(null);
                }
            };
            // Joining waits for the CONNECTING update to succeed; if it fails the meet is never
            // joined and only callback hears of it.
            CallSessionImpl.updateCallStatus(call, CallState.CONNECTING, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    LiveMeetManager.getInstance().joinMeetBySessionKey(call.getMeetId(), false, meetStartCallback, resultCallback);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    @Override
    public void onUserCallLogsCreated(List<UserCallLog> userCallLogs) {
        if (userCallLogs == null || userCallLogs.isEmpty()) {
            return;
        }

        UserCallLog userCallLog;
        Call call;
        List<Call> calls = new ArrayList<>();
        for (int i = 0; i < userCallLogs.size(); i++) {
            userCallLog = userCallLogs.get(i);
            if (userCallLog == null) {
                continue;
            }

            int type = userCallLog.getType();
            if (type == 20) {
                call = ucCallsById.get(userCallLog.getCallId());
                if (call == null) {
                    call = new Call(userCallLog);
                    ucCallsById.put(userCallLog.getCallId(), call);
                }
                calls.add(call);
            } else if (type == 10) {
                call = pbxCallsById.get(userCallLog.getCallId());
                if (call == null) {
                    call = new Call(userCallLog);
                    pbxCallsById.put(userCallLog.getCallId(), call);
                }
            }
        }

        if (!calls.isEmpty()) {
            call = calls.get(0);
            Log.i(LOG_TAG, "onUserCallLogsCreated: call={}", call);
            if (call != null && (call.getState() == CallState.INITIALIZED || call.getState() == CallState.RINGING)) {
                handleIncomingCall(call);
            }
        }
    }

    @Override
    public void onUserCallLogsUpdated(List<UserCallLog> userCallLogs) {
        if (userCallLogs == null || userCallLogs.isEmpty()) {
            return;
        }
        Call call;
        List<Call> calls = new ArrayList<>();
        for (int i = 0; i < userCallLogs.size(); i++) {
            UserCallLog userCallLog = userCallLogs.get(i);
            if (userCallLog == null) {
                continue;
            }

            int type = userCallLog.getType();
            if (type == 20) {
                call = ucCallsById.get(userCallLog.getCallId());
                if (call == null) {
                    call = new Call(userCallLog);
                    ucCallsById.put(userCallLog.getCallId(), call);
                }
                calls.add(call);
            } else if (type == 10) {
                call = pbxCallsById.get(userCallLog.getCallId());
                if (call == null) {
                    call = new Call(userCallLog);
                    pbxCallsById.put(userCallLog.getCallId(), call);
                }
                calls.add(call);
            } else { // ignore unknown types
                continue;
            }

            // State of the cached Call instance, which drives every decision below.
            CallState lastState = call.getState();
            if (lastIncomingCall != null && lastIncomingCall.equals(call)) {
                // A finished offer is dropped so handleIncomingCall can accept the next incoming
                // call.
                if (lastState == CallState.CANCELED || lastState == CallState.DECLINED || lastState == CallState.NO_ANSWER ||
                        lastState == CallState.ENDED || lastState == CallState.FAILED) {
                    // reset call
                    lastIncomingCall = null;
                }
            }

            // Only the call belonging to callSession drives feeds and teardown; updates for other
            // calls just reach the listener.
            boolean isLastCallSession = (callSession != null && call.equals(callSession.getCall()));
            Log.i(LOG_TAG, "onUserCallLogsUpdated: call={}, isLastCallSession={}", call, isLastCallSession);
            if (isLastCallSession) {
                // send call status
                if (call.isOutgoing()) {
                    if (lastState == CallState.ENDED) {
                        CallSessionImpl.sendCallFeed(call, lastState);
                    } else if (lastState == CallState.DECLINED) {
                        CallSessionImpl.sendCallFeed(call, lastState);
                    } else if (lastState == CallState.CANCELED) {
                        CallSessionImpl.sendCallFeed(call, lastState);
                    } else if (lastState == CallState.FAILED) {
                        // no feed for failed calls
                    } else if (lastState == CallState.NO_ANSWER) {
                        CallSessionImpl.sendCallFeed(call, lastState);
                    }
                }

                // A finished call leaves the meet only when the meet is running in the background.
                if (lastState.isFinished()) {
                    if (LiveMeetManager.getInstance().isMeetInBackground()) {
                        Log.i(LOG_TAG, "onUserCallLogsUpdated: end background meet");
                        LiveMeetManager.getInstance().leaveMeetSafely(null);
                    }
                }

                // Clearing callSession lets ensureNoActiveSession accept the next call without
                // checking the old meet.
                if (lastState.isFinished()) {
                    callSession = null; // auto reset call session
                }
            }
        }

        if (callEventListener != null) {
            callEventListener.onCallsUpdated(calls);
        }
    }

    @Override
    public void onUserCallLogsDeleted(List<UserCallLog> userCallLogs) {
    }

    @Override
    public void rejectCall(Call call, final ApiCallback<Void> callback) {
        Log.i(LOG_TAG, "rejectCall() called with: call = {}, apiCallback = {}", call,
                callback);
        CallSessionImpl.updateCallStatus(call, CallState.DECLINED, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void setCallEventListener(ChatClientUCCallEx.CallEventListener callEventListener) {
        this.callEventListener = callEventListener;

        if (callEventListener != null) {
            ContactManager.getInstance().loadContactsAndTeams();
            callLogsInteractor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
            callLogsInteractor.setUserAndListener(MyProfileInteractorImpl.getInstance().getSettings(), ChatClientImpl.this);

            // subscribe call logs
            callLogsInteractor.subscribeCallLogs(new Callback<List<UserCallLog>>() {
                @Override
                public void onCompleted(List<UserCallLog> result) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        } else {
            ContactManager.getInstance().cleanup();
            callSession = null;
            lastIncomingCall = null;
            ucCallsById.clear();
            pbxCallsById.clear();
            if (callLogsInteractor != null) {
                callLogsInteractor.cleanup();
                callLogsInteractor = null;
            }
        }
    }

    @Override
    public void startCall(User user, ApiCallback<CallSession> apiCallback) {
        Log.i(LOG_TAG, "startCall() called with: user = {}, apiCallback = {}", user, apiCallback);
        if (!ensureNoActiveSession()) {
            if (apiCallback != null) {
                apiCallback.onError(-3000, "Existing call session");
            }
            return;
        }


        final MeetSessionApi.MeetJoinConfig options = new MeetSessionApi.MeetJoinConfig();
        options.topic = BinderSdkController.getFormattedString(R.string._s_Call,
                new Object[]{NameUtils.getDisplayName(MyProfileInteractorImpl.getInstance().getSettings())});
        options.personalMeet = true;
        LiveMeetManager.getInstance().setMeetFlagsFor(true, false);

        if (user instanceof UserImpl) {
            Log.i(LOG_TAG, "startCall: check existing 1 on 1 binder");
            CallSessionImpl.checkPrivateChatExisting(user, true,
                    new PrivateChatCheckListener(ChatClientImpl.this, apiCallback, options, user));
        } else {
            if (apiCallback != null) {
                apiCallback.onError(-3000, "No peer user info.");
            }
        }
    }

    @Override
    public void startPBXCall(String phoneNumber, ApiCallback<CallSession> apiCallback) {
        startPBXCall(null, phoneNumber, apiCallback);
    }

    public void startPBXCall(User user, String phoneNumber, ApiCallback<CallSession> apiCallback) {
        Log.i(LOG_TAG, "startPBXCall: user={}, number={}", user, phoneNumber);
        // An empty input throws, but input that becomes empty after stripping only logs and
        // returns without calling apiCallback. The stripped dialString is what gets passed on.
        if (StringUtils.isEmpty(phoneNumber)) {
            throw new IllegalArgumentException("The number must not be empty!");
        }

        // Stripping runs before the active-session check, so a number with no dialable characters
        // returns without touching callSession.
        String dialString = phoneNumber.replaceAll(PHONE_NUM_PATTERN, "");
        Log.i(LOG_TAG, "startPBXCall: dialString={}", dialString);
        if (StringUtils.isEmpty(dialString)) {
            Log.w(LOG_TAG, "startPBXCall: empty number");
            return;
        }

        if (!ensureNoActiveSession()) {
            if (apiCallback != null) {
                apiCallback.onError(-3000, "Existing call session");
            }
            return;
        }

        final MeetSessionApi.MeetJoinConfig options = new MeetSessionApi.MeetJoinConfig();
        options.topic = BinderSdkController.getFormattedString(R.string._s_Call,
                new Object[]{NameUtils.getDisplayName(MyProfileInteractorImpl.getInstance().getSettings())});
        options.personalMeet = true;
        LiveMeetManager.getInstance().setMeetFlagsFor(true, false);

        // A non-null user is cast to UserImpl to get the User2 passed on as the peer.
        User2 peer2 = user != null ? ((UserImpl) user).getUserObject() : null;
        startDialedCall(options, peer2, dialString, apiCallback);
    }

    /**
     * Null callbacks are ignored; otherwise the hash flag is removed so a later call reusing the
     * callback is not seen as canceled.
     */
    final void removeCanceledCallback(ApiCallback<CallSession> callback) {
        if (callback != null) {
            Log.i(LOG_TAG, "removeCanceledCallback: apiCallback={}", callback);
            canceledCallbacks.delete(callback.hashCode());
        }
    }

    /**
     * Returns false only when callSession's meet is still in progress. A session whose meet is
     * missing or finished is treated as stale: it is discarded, along with lastIncomingCall if
     * that is the same call, and true is returned.
     */
    private boolean ensureNoActiveSession() {
        if (callSession == null) {
            return true;
        }

        final MeetSession meetSession = callSession.getMeetSession();
        if (meetSession != null && meetSession.getMeet() != null && meetSession.getMeet().isInProgress()) {
            Log.w(LOG_TAG, "ensureCallSessionNull: a session is in-progress");
            return false;
        }

        Log.i(LOG_TAG, "ensureCallSessionNull: the last call session is invalid");
        if (lastIncomingCall != null && lastIncomingCall.equals(callSession.getCall())) {
            Log.i(LOG_TAG, "ensureCallSessionNull: reset last incoming call");
            lastIncomingCall = null; // reset old call
        }
        this.callSession = null;
        return true;
    }

    /**
     * Starts a personal meet, then dials once audio has joined. onMeetStarted only checks
     * cancellation, because dialing needs joined audio. An audio failure reports the error and
     * leaves the meet.
     */
    private void startDialedCall(final MeetSessionApi.MeetJoinConfig options,
                                 final User2 peer, final String dialString, final ApiCallback<CallSession> callback) {
        LiveMeetManager.getInstance().startSessionWithOptions(options, null, false,
                new LiveMeetManager.MeetCreateCallback() {
                    @Override
                    public void onMeetStarted(String sessionKey) {
                        tryCancelCall(callback, null);
                    }

                    @Override
                    public void onMeetStartFailed(int errorCode, String errMsg) {
                        if (callback != null) {
                            callback.onError(errorCode, errMsg);
                        }
                    }
                },
                new LiveMeetManager.JoinResultCallback() {
                    @Override
                    public void onAudioAutoJoined() {
                        if (tryCancelCall(callback, null)) return;

                        startPbxCallInBinder(LiveMeetManager.getInstance().getBinderId(), peer, dialString, callback);
                    }

                    @Override
                    public void onAudioAutoJoinFailed(MeetError err) {
                        if (callback != null) {
                            callback.onError(err.getCode(), err.getMessage());
                        }
                        LiveMeetManager.getInstance().leaveMeetSafely(null);
                    }
                });


    }

    /**
     * Queries the binder for binderId and hands the result, with peer and callback, to
     * MeetQueryListener.
     */
    void loadBinderForCall(final String binderId, final User2 peer,
                                   final ApiCallback<CallSession> callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor()
                .getInviteeById(binderId, new MeetQueryListener(this, binderId, peer, callback));
    }

    /**
     * The meet's session key is read when the query is issued, not when it completes, and passed
     * with dialString and peer to UserCallQueryListener.
     */
    private void startPbxCallInBinder(final String binderId, final User2 peer,
                                      final String dialString, final ApiCallback<CallSession> callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor()
                .getInviteeById(binderId, new UserCallQueryListener(this, callback, LiveMeetManager.getInstance().getSessionKey(), dialString, peer));
    }

    /**
     * Looks up the binder for meetId, wraps it in a MeetSessionImpl and stores a new
     * CallSessionImpl in callSession before delivering it. Cancellation is checked once more after
     * the query because it may have been requested while the query ran. callback is not
     * null-checked here.
     */
    private void makeCallSession(final Call call, String meetId,
                                 final ApiCallback<CallSession> callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().getInviteeById(meetId, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder result) {
                Log.i(LOG_TAG, "queryMeet: completed");
                if (tryCancelCall(callback, null)) return;

                MeetSessionImpl meetSession = new MeetSessionImpl(result);
                callSession = new CallSessionImpl(call, meetSession);
                callback.onCompleted(callSession);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(LOG_TAG, "makeCallSession error with errorCode = {}, errorMessage = {}.",
                        errorCode, errorMessage);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * When callback is marked canceled, optionally sets the given call log's status with code 200,
     * leaves the meet, clears the flag and returns true so the caller stops. Callers in this class
     * pass a null log, so only the meet and flag are handled.
     */
    final boolean tryCancelCall(ApiCallback<CallSession> callback, final UserCallLog userCallLog) {
        if (isCallCanceled(callback)) {
            Log.i(LOG_TAG, "tryCancelCall: cancel -> {}", callback);
            if (userCallLog != null) {
                Log.i(LOG_TAG, "tryCancelCall: update call status to CANCELED. calllog={}", userCallLog);
                CallLogService userCallLogService = InteractorFactory.getInstance().makeUserCallLogsInteractor();
                userCallLogService.updateCallLogStatus(userCallLog, 200, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {

                        Log.i(LOG_TAG, "tryCancelCall: completed");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                        Log.e(LOG_TAG, "tryCancelCall: errorCode={}, message={}", errorCode, errorMessage);
                    }
                });
            }

            LiveMeetManager.getInstance().leaveMeetSafely(null);
            removeCanceledCallback(callback);
            return true;

        }

        return false;
    }

    /**
     * SparseBooleanArray.get returns false for absent keys, so unmarked or null callbacks count as
     * not canceled.
     */
    boolean isCallCanceled(ApiCallback<CallSession> callback) {
        return callback != null && canceledCallbacks.get(callback.hashCode());
    }

    /**
     * Ignored while a session or any meet is active, and while another incoming call is pending.
     * lastIncomingCall is set before the RINGING update, so a duplicate created event during the
     * update is dropped. The listener is told after the update succeeds, or after a failed update
     * if the call already reads RINGING.
     */
    private void handleIncomingCall(final Call incomingCall) {
        Log.i(LOG_TAG, "handleIncomingCall: begin");
        if (!ensureNoActiveSession() || LiveMeetManager.hasActiveMeet()) {
            Log.w(LOG_TAG, "handleIncomingCall: already in a call/meet!");
            return;
        }

        if (lastIncomingCall == null) {
            Log.i(LOG_TAG, "handleIncomingCall: received a new call");
            lastIncomingCall = incomingCall;
            CallSessionImpl.updateCallStatus(incomingCall, CallState.RINGING,
                    new Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {

                            Log.i(LOG_TAG, "handleIncomingCall: completed");
                            if (callEventListener != null) {
                                callEventListener.onCallsReceived(Arrays.asList(incomingCall));
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                            Log.e(LOG_TAG, "handleIncomingCall: errorCode={}, message={}", errorCode,
                                    errorMessage);
                            if (incomingCall != null && incomingCall.getState() == CallState.RINGING) {
                                Log.i(LOG_TAG, "handleIncomingCall: already in ring");
                                if (callEventListener != null) {
                                    callEventListener.onCallsReceived(Arrays.asList(incomingCall));
                                }
                            }
                        }
                    });
        } else {
            Log.w(LOG_TAG, "handleIncomingCall: call existing");
        }
        Log.i(LOG_TAG, "handleIncomingCall: end");
    }
}
