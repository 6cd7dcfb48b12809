/*
 * Starts or joins audio calls through LiveMeetManager and delivers an AudioCallSessionImpl to the
 * caller's ApiCallback. startCall builds the join config and takes the meet key from the options
 * binder or an existing private chat. startMeetAndJoinAudio then starts the meet, and once audio
 * is auto-joined, createAudioCallSession looks up the binder and builds the session. startMeetCall
 * instead joins an existing meet by its ID. Success steps check canceledCallbacks, so a canceled
 * call stops before its callback receives a session; audio join failures are reported and also
 * leave the meet.
 */
package com.belrazo.binder.ui.call.session;

import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.call.CallStarter;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.session.MeetSessionApi;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.AudioCallSessionImpl;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.util.Log;

public class CallLauncher implements CallStarter {
    private static final String TAG = "b";

    /**
     * Cancel marks keyed by the callback's hashCode. A true value means the call for that callback
     * was canceled, and each mark is deleted once acted on.
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();

    @Override
    public void startCall(final UserBinder binder, final User user, String topic, final CallOptions options, final ApiCallback<CallSession> apiCallback) {
        Log.d(TAG, "startCall() called with: user = {}, apiCallback = {}", user, apiCallback);
        
        final MeetSessionApi.MeetJoinConfig config = new MeetSessionApi.MeetJoinConfig();

        // A blank topic is replaced by the localized _Meet string, formatted with the user's own
        // display name.
        if (InputValidator.isBlank(topic)) {
            topic = BinderSdkController.getFormattedString(R.string._Meet,
                    new Object[]{NameUtils.getDisplayName(MyProfileInteractorImpl.getInstance().getSettings())});
        }
        config.topic = topic;
        config.scheduledMeet = true;

        // Check existing conversation
        Log.d(TAG, "startCall: check existing 1 on 1 binder, user={}", user);

        // A binder in the options supplies the meet key directly, skipping the private chat lookup
        // and its cancel check.
        if (options != null && options.binder != null) {
            config.meetKey = options.binder.getBoardId();
            startMeetAndJoinAudio(options, config, user, binder, apiCallback);
            return;
        }

        // Ringback is requested when there are no options or when the options ask to show the
        // dialog.
        boolean ringback = (options == null || options.showDialog);
        CallSessionImpl.checkPrivateChatExisting(user, ringback, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder chatBinder) {
                Log.d(TAG, "checkPrivateChatExisting: completed");
                // A cancel that arrived during the lookup is consumed here without leaving a meet,
                // since this path has not started one yet.
                if (isCanceled(apiCallback)) { // cancel by user
                    Log.w(TAG, "checkPrivateChatExisting: canceled");
                    removeCanceledCallback(apiCallback);
                    return;
                }

                // With no existing chat, meetKey stays unset and the meet is started without one.
                if (chatBinder != null) {
                    config.meetKey = chatBinder.getBoardId();
                }
                startMeetAndJoinAudio(options, config, user, binder, apiCallback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "checkPrivateChatExisting: error, errorCode={}, message={}",
                        errorCode, errorMessage);
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    private void startMeetAndJoinAudio(final CallOptions options,
                                       MeetSessionApi.MeetJoinConfig config,
                                       final User user,
                                       UserBinder binder,
                                       final ApiCallback<CallSession> callback) {
        // Runs when the meet is created. When options exist, the audio-only and video flags follow
        // them.
        final LiveMeetManager.MeetCreateCallback startedCallback = new LiveMeetManager.MeetCreateCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                Log.d(TAG, "onMeetStarted: completed");
                tryCancelCall(callback);

                if (options != null) {
                    // set flags
                    LiveMeetManager.getInstance().setMeetFlagsFor(options.isAudioOnly, options.isVideoCall);
                }
            }

            @Override
            public void onMeetStartFailed(int errorCode, String errorMsg) {
                Log.e(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errorCode, errorMsg);
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        };

        // Audio auto-join completes the call. Success leads to createAudioCallSession with the
        // current meet ID; failure reports the MeetError and leaves the meet.
        final LiveMeetManager.JoinResultCallback resultCallback = new LiveMeetManager.JoinResultCallback() {
            @Override
            public void onAudioAutoJoined() {
                Log.d(TAG, "onAudioAutoJoined: completed");
                if (tryCancelCall(callback)) return;

                createAudioCallSession(user, LiveMeetManager.getInstance().getMeetId(), callback);
            }

            @Override
            public void onAudioAutoJoinFailed(MeetError meetError) {
                Log.e(TAG, "onAudioAutoJoinFailed: err=", meetError);
                if (callback != null) {
                    callback.onError(meetError.getCode(), meetError.getMessage());
                }
                LiveMeetManager.getInstance().leaveMeetSafely(null);
            }
        };

        // Recording starts automatically only for group calls, and only when both config and
        // options exist.
        if (config != null && options != null) {
            config.autoRecordEnabled = options.isGroupCall;
        }

        // Without a binder a new session is started from config; with one, that binder's scheduled
        // meet is started.
        if (binder == null) {
            LiveMeetManager.getInstance().startSessionWithOptions(config, null, true, startedCallback, resultCallback);
        } else {
            LiveMeetManager.getInstance().startScheduledMeet(binder, config, startedCallback, resultCallback);
        }
    }

    /**
     * Looks up a UserBinder by the meet key and wraps it in MeetImpl and MeetSessionImpl to build
     * the session for the peer user. Precondition: callback must be non-null, since both paths
     * call it without a check.
     */
    private void createAudioCallSession(final User user, String meetKey, final ApiCallback<CallSession> callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().getInviteeByEmail(meetKey, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                Log.d(TAG, "queryMeet: success.");
                if (tryCancelCall(callback)) return;

                MeetImpl meet = new MeetImpl(binder);
                MeetSessionImpl meetSession = new MeetSessionImpl(binder);
                AudioCallSessionImpl session = new AudioCallSessionImpl(user, meet, meetSession);
                callback.onCompleted(session);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.",
                        errorCode, errorMessage);
                // The meet was already joined when this lookup ran, so a lookup error also leaves
                // it.
                callback.onError(errorCode, errorMessage);
                LiveMeetManager.getInstance().leaveMeetSafely(null);
            }
        });
    }

    @Override
    public void startMeetCall(final Meet meet, final ApiCallback<CallSession> callback) {
        LiveMeetManager.MeetStartCallback meetStartCallback = new LiveMeetManager.MeetStartCallback() {
            @Override
            public void onMeetJoined(String s) {
                Log.d(TAG, "joinCall() success.");
                tryCancelCall(callback);
            }

            @Override
            public void onMeetJoinFailed(int i, String s) {
                Log.e(TAG, "joinCall: errCode={}, errMsg={}", i, s);
                if (callback != null) {
                    callback.onError(i, s);
                }
            }

            // Waiting-room state changes are ignored by this launcher.
            @Override
            public void onWaitingStateChanged(LiveMeetManager.MeetWaitingState meetWaitingState) {

            }
        };

        LiveMeetManager.JoinResultCallback resultCallback = new LiveMeetManager.JoinResultCallback() {
            @Override
            public void onAudioAutoJoined() {
                Log.d(TAG, "onAudioAutoJoined");
                if (tryCancelCall(callback)) return;

                MeetImpl meetImpl = (MeetImpl) meet;
                MeetSessionImpl meetSession = new MeetSessionImpl(meetImpl.getUserBinder());
                AudioCallSessionImpl session = new AudioCallSessionImpl(null, meet, meetSession);
                callback.onCompleted(session);
            }

            @Override
            public void onAudioAutoJoinFailed(MeetError meetError) {
                Log.e(TAG, "onAudioAutoJoinFailed: err", meetError);
                if (callback != null) {
                    callback.onError(meetError.getCode(), meetError.getMessage());
                }
                LiveMeetManager.getInstance().leaveMeetSafely(null);
            }
        };
        LiveMeetManager.getInstance().joinMeetBySessionKey(meet.getID(), true, meetStartCallback, resultCallback);
    }

    /**
     * A null callback is never canceled, and missing entries read as false because
     * SparseBooleanArray.get defaults to false.
     */
    private boolean isCanceled(ApiCallback<CallSession> callback) {
        if (callback == null) return false;
        return canceledCallbacks.get(callback.hashCode());
    }

    private void removeCanceledCallback(ApiCallback<CallSession> apiCallback) {
        if (apiCallback != null) {
            Log.d(TAG, "removeCanceledCallback: apiCallback={}", apiCallback);
            canceledCallbacks.delete(apiCallback.hashCode());
        }
    }

    /**
     * Example: for a callback marked canceled, the first check leaves the meet, deletes the mark
     * and returns true. Because the mark is gone, later checks for the same callback return false.
     */
    private boolean tryCancelCall(ApiCallback<CallSession> callback) {
        if (isCanceled(callback)) {
            // stop creating meet when user canceled
            LiveMeetManager.getInstance().leaveMeetSafely(null);
            Log.d(TAG, "tryCancelCall: cancel -> apiCallback={}", callback);
            removeCanceledCallback(callback);
            return true;
        }
        return false;
    }
}
