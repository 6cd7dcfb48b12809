/*
 * Exposes a live meet to SDK callers by wrapping a MeetImpl built from a UserBinder. Each instance
 * registers itself in ActionListenerManager under the key "MeetSession", which lets getOrCreate
 * reuse it, and subscribes to MeetEventBus. Bus events, told apart by numeric codes, go to
 * whichever single EventListener slot is set. Action methods delegate to the LiveMeetManager
 * singleton and adapt its Callback results into ApiCallback calls. cleanup clears every listener,
 * removes the bus subscription and registry entry, and marks the instance released; checkup
 * restores both registrations for a released instance. Parcelling stores two binder IDs and
 * resolves back through getOrCreate.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.core.audio.AudioSession;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MeetSessionImpl implements MeetSession {
    /**
     * Package-visible so the invite callback classes log under the same tag.
     */
    static final String TAG = MeetSessionImpl.class.getSimpleName();
    private final Meet meet;
    /**
     * Set to true only by cleanup; checkup reads it to decide whether registration has to be
     * redone.
     */
    private boolean released = false;

    /**
     * Each listener slot holds at most one listener. A setter replaces whatever was there, null
     * clears it, and every event handler null-checks its slot before dispatching.
     */
    private EventListener<Void> meetEndedListener;
    private EventListener<Integer> meetExpiredListener;
    private EventListener<MeetExpiredData> meetWillExpiredListener;

    private EventListener<MeetParticipant> participantJoinedListener;
    private EventListener<MeetParticipant> participantLeftListener;
    private EventListener<MeetParticipant> participantUpdatedListener;
    private EventListener<MeetSession.ReconnectState> reconnectListener;
    private EventListener<String> recordingUrlReadyListener;
    private EventListener<MeetSession.ScreenShareState> screenShareStateListener;
    private EventListener<MeetSession.VideoState> videoStateListener;
    private EventListener<MeetSession.VoIPState> voIPStateListener;
    private EventListener<List<User>> usersInvitedListener;

    /**
     * Reads the two strings in the same order writeToParcel writes them: the binder ID first, then
     * the object ID. The result is resolved through getOrCreate, so a session already in the
     * registry is returned instead of a duplicate.
     */
    public static final Parcelable.Creator<MeetSession> CREATOR = new Parcelable.Creator<MeetSession>() {
        @Override
        public MeetSession createFromParcel(Parcel in) {
            String userbinderId = in.readString();
            String objectId = in.readString();
            // The rebuilt binder carries only these two IDs; nothing else about it is restored
            // from the parcel.
            UserBinder binder = new UserBinder();
            binder.setEntityId(userbinderId);
            binder.setObjectId(objectId);
            return getOrCreate(binder);
        }

        @Override
        public MeetSession[] newArray(int size) {
            return new MeetSession[size];
        }
    };

    public MeetSessionImpl(UserBinder binder) {
        meet = new MeetImpl(binder);

        ActionListenerManager.getInstance().putObject(meet.getID(), "MeetSession", this);
        MeetEventBus.register(this);
        released = false;
    }

    /**
     * Returns null for a null binder. Otherwise it looks up the registry by the binder's meet
     * session key and creates a new self-registering session only when that lookup finds nothing.
     */
    private static MeetSessionImpl getOrCreate(UserBinder binder) {
        if (binder == null)
            return null;
        MeetSessionImpl session =
                (MeetSessionImpl) ActionListenerManager.getInstance().getObject(binder.getMeetSessionKey(),
                        "MeetSession");
        if (session != null) {
            return session;
        }
        return new MeetSessionImpl(binder);
    }

    /**
     * Has no effect unless cleanup has run. It restores the registry entry and bus subscription
     * but leaves released as true.
     */
    public void checkup() {
        if (released) {
            ActionListenerManager.getInstance().putObject(meet.getID(), "MeetSession", this);
            MeetEventBus.register(this);
        }
    }

    @Override
    public void cleanup() {
        setOnMeetEndedEventListener(null);
        setOnMeetExpiredEventListener(null);
        setOnMeetWillExpiredEventListener(null);
        setOnReconnectEventListener(null);
        setOnRecordingUrlReadyEventListener(null);
        setOnScreenShareStateEventListener(null);
        setOnVideoStateEventListener(null);
        setOnVoIPStateEventListener(null);
        setOnUsersInvitedEventListener(null);
        setOnParticipantUpdatedEventListener(null);
        setOnParticipantJoinedEventListener(null);
        setOnParticipantLeftEventListener(null);

        // Once unregistered, the @Subscribe handlers stop receiving bus events until checkup
        // registers the instance again.
        MeetEventBus.unregister(this);
        ActionListenerManager.getInstance().removeObject(meet.getID(), "MeetSession");
        released = true;
    }

    @Override
    public void endOrLeaveMeet(final ApiCallback<String> apiCallback) {
        Log.i(TAG, "endOrLeaveMeet() called with: apiCallback = {}", apiCallback);
        // The meet ID is read before leaving and captured by the callback, so success reports the
        // ID of the meet that was left.
        final String meetId = LiveMeetManager.getInstance().getMeetId();
        LiveMeetManager.getInstance().leaveMeetSafely(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "endOrLeaveMeet: success with meetId = {}", meetId);
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetId);
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e(TAG, "endOrLeaveMeet: onFailed() called with: error = {}", meetError);
                if (apiCallback != null) {
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(meetError);
                    String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void forceEndMeet(final ApiCallback<String> apiCallback) {
        // Same reporting as endOrLeaveMeet, including its log text, but it goes through
        // leaveOrEndMeet with the flag set to true.
        Log.i(TAG, "endOrLeaveMeet() called with: apiCallback = {}", apiCallback);
        final String meetId = LiveMeetManager.getInstance().getMeetId();
        LiveMeetManager.getInstance().leaveOrEndMeet(true, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "endOrLeaveMeet: success with meetId = {}", meetId);
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetId);
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e(TAG, "endOrLeaveMeet: onFailed() called with: error = {}", meetError);
                if (apiCallback != null) {
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(meetError);
                    String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    public EventListener<Integer> getOnMeetExpiredEventListener() {
        return meetExpiredListener;
    }

    public EventListener<MeetExpiredData> getOnMeetWillExpiredEventListener() {
        return meetWillExpiredListener;
    }

    public EventListener<String> getOnRecordingUrlReady() {
        return recordingUrlReadyListener;
    }

    public EventListener<List<User>> getOnUsersInvitedEventListener() {
        return usersInvitedListener;
    }

    @Override
    public List<MeetParticipant> getParticipants() {
        List<Participant> roster = LiveMeetManager.getInstance().getRoster();
        return toParticipants(roster);
    }

    @Override
    public void inviteParticipants(String orgId, List<String> uniqueIDs,
            final ApiCallback<Void> apiCallback) {
        // Login for the current meet ID runs first. InviteParticipantsCallback then does the
        // user-limit check and sends the invite only if that login succeeds.
        Log.i(TAG, "inviteParticipants() called with: orgId = {}, uniqueIDs = {}, apiCallback = {}",
                orgId, uniqueIDs, apiCallback);
        final LiveMeetManager liveMeet = LiveMeetManager.getInstance();
        final String meetId = liveMeet.getMeetId();
        InteractorFactory.getInstance().makeUserCapInteractor()
                .loginWithToken(meetId, new InviteParticipantsCallback(this, uniqueIDs, liveMeet, apiCallback, orgId));
    }

    @Override
    public void joinVoIP(boolean muted, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "joinVoIP() called with: status = {}, apiCallback = {}", muted, apiCallback);
        // apiCallback is called without a null check in both outcomes, so callers must pass a
        // non-null one. Failure codes and messages are passed through unconverted.
        LiveMeetManager.getInstance().joinAudioWithVoip(muted, true,
                new LiveMeetManager.JoinResultCallback() {
                    @Override
                    public void onAudioAutoJoined() {
                        Log.i(TAG, "joinVoIP() called success.");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onAudioAutoJoinFailed(MeetError aError) {
                        Log.e(TAG, "joinVoIP(): onError() called with: errorCode = {}, message = {}",
                                aError.getCode(), aError.getMessage());
                        apiCallback.onError(aError.getCode(), aError.getMessage());
                    }
                });
    }

    @Override
    public void leaveVoIP() {
        Log.i(TAG, "leaveVoIP() called.");
        // Both outcomes of leaving audio are ignored, and the caller is given no result.
        LiveMeetManager.getInstance().leaveAudio(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
            }

            @Override
            public void onFailed(MeetError meetError) {
            }
        });
    }

    public void mute(boolean muted, ApiCallback<Void> listener) {
        Log.i(TAG, "mute() called with mute = {}, listener = {}", muted, listener);
        // With no own roster entry, the call fails at once with error code 0 and nothing is sent
        // to the audio provider.
        AudioComponentEntity mMyRoster = LiveMeetManager.getInstance().getMyRoster();
        if (mMyRoster == null) {
            Log.e(TAG, "mute failed with my roster null.");
            if (listener != null) {
                listener.onError(0, "");
            }
            return;
        }
        // Muting needs both membership in the VoIP channel and an audio provider; either one
        // missing fails with code 0.
        if (!mMyRoster.isInVoipChannel() || LiveMeetManager.getInstance().getAudioProvider() == null) {
            Log.e(TAG, "mute failed : VOIP channel {} and VOIP provider is {}.",
                    mMyRoster.isInVoipChannel(), LiveMeetManager.getInstance().getAudioProvider());
            if (listener != null) {
                listener.onError(0, "");
            }
            return;
        }

        final ApiCallback<Void> callback = listener;
        // Provider failures are forwarded with the MeetError's raw code and message, without SDK
        // conversion.
        Callback<Void> actionListener = new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "mute() success.");
                if (callback != null) {
                    callback.onCompleted(aVoid);
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e(TAG, "mute() failed with errorCode = {} and errorMessage = {}",
                        meetError.getCode(), meetError.getMessage());
                if (callback != null) {
                    callback.onError(meetError.getCode(), meetError.getMessage());
                }
            }
        };
        // The request is compared with the current state. For example, muted=false while muted
        // calls startListening, muted=true while unmuted calls stopListening, and muted=true while
        // already muted reports success at once without a provider call.
        if (!muted && mMyRoster.isVoipMuted()) {
            LiveMeetManager.getInstance().getAudioProvider().startListening(actionListener);
        } else if (muted && !mMyRoster.isVoipMuted()) {
            LiveMeetManager.getInstance().getAudioProvider().stopListening(actionListener);
        } else {
            Log.i(TAG, "mute() done, already in {} status.", muted ? "mute" : "unmute");
            if (listener != null) {
                listener.onCompleted(null);
            }
        }
    }

    @Subscribe
    public void onAudioEvent(MeetEventBus.MeetDataEvent event) {
        // Code 1794 maps to VoIP_JOINED and 1795 to VoIP_LEFT; any other code is ignored.
        switch (event.getCode()) {
            case 1794:
                if (this.voIPStateListener != null) {
                    this.voIPStateListener.onEvent(MeetSession.VoIPState.VoIP_JOINED);
                }
                break;
            case 1795:
                if (this.voIPStateListener != null) {
                    this.voIPStateListener.onEvent(MeetSession.VoIPState.VoIP_LEFT);
                }
                break;
        }
    }

    @Subscribe
    public void onRosterEvent(MeetEventBus.MeetBinderEvent event) {
        // Each forwarded event wraps the event's AudioComponentEntity in a new
        // MeetParticipantImpl, so listeners get a fresh wrapper each time rather than a shared
        // one.
        switch (event.getCode()) {
            case 1025:
                AudioComponentEntity joinAudio = event.binder;
                // A 1025 event reaches the joined listener only when the entity's invite response
                // is JOINED; other states are dropped silently.
                if (joinAudio.getInviteResponse() == AudioComponentEntity.ParticipantResponseState.JOINED) {
                    if (this.participantJoinedListener != null) {
                        this.participantJoinedListener.onEvent(new MeetParticipantImpl(joinAudio));
                    }
                }
                break;
            case 1026:
                if (this.participantUpdatedListener != null) {
                    AudioComponentEntity audio = event.binder;
                    this.participantUpdatedListener.onEvent(new MeetParticipantImpl(audio));
                }
                break;
            case 1027:
                if (this.participantLeftListener != null) {
                    AudioComponentEntity leftAudio = event.binder;
                    this.participantLeftListener.onEvent(new MeetParticipantImpl(leftAudio));
                }
                break;
            case 1033:
                if (this.videoStateListener != null) {
                    // Only an extra that equals Boolean.TRUE gives VIDEO_STARTED; null, false or a
                    // non-Boolean value all give VIDEO_STOPPED.
                    boolean started = Boolean.valueOf(Boolean.TRUE)
                            .equals(event.extra);
                    this.videoStateListener
                            .onEvent(
                                    (started) ? MeetSession.VideoState.VIDEO_STARTED
                                            : MeetSession.VideoState.VIDEO_STOPPED);
                }
                break;
        }
    }

    @Subscribe
    public void onShareEvent(MeetEventBus.MeetTripleEvent event) {
        // Code 519 maps to SCREEN_SHARE_STARTED and 520 to SCREEN_SHARE_STOPPED; other codes are
        // ignored.
        switch (event.getCode()) {
            case 519:
                if (this.screenShareStateListener != null) {
                    this.screenShareStateListener
                            .onEvent(MeetSession.ScreenShareState.SCREEN_SHARE_STARTED);
                }
                break;
            case 520:
                if (this.screenShareStateListener != null) {
                    this.screenShareStateListener
                            .onEvent(MeetSession.ScreenShareState.SCREEN_SHARE_STOPPED);
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetObjectEvent event) {
        // Code 257 ends the session, and codes 263 to 266 map one-to-one onto the four reconnect
        // states.
        switch (event.getCode()) {
            case 257:
                // The ended listener has to be called before cleanup, because cleanup nulls that
                // slot and the event would otherwise be lost.
                if (this.meetEndedListener != null) {
                    this.meetEndedListener.onEvent(null);
                }
                // After this call the instance stops receiving bus events and is removed from the
                // registry.
                cleanup();
                break;
            case 263:
                if (this.reconnectListener != null) {
                    this.reconnectListener.onEvent(MeetSession.ReconnectState.RECONNECT_FAILED);
                }
                break;
            case 264:
                if (this.reconnectListener != null) {
                    this.reconnectListener.onEvent(MeetSession.ReconnectState.RECONNECTED);
                }
                break;
            case 265:
                if (this.reconnectListener != null) {
                    this.reconnectListener.onEvent(MeetSession.ReconnectState.RECONNECTING);
                }
                break;
            case 266:
                if (this.reconnectListener != null) {
                    this.reconnectListener.onEvent(MeetSession.ReconnectState.RECONNECT_TIMEOUT);
                }
                break;
        }
    }

    @Override
    public void setOnMeetEndedEventListener(EventListener<Void> listener) {
        this.meetEndedListener = listener;
    }

    @Override
    public void setOnMeetExpiredEventListener(EventListener<Integer> listener) {
        this.meetExpiredListener = listener;
    }

    @Override
    public void setOnMeetWillExpiredEventListener(EventListener<MeetExpiredData> listener) {
        this.meetWillExpiredListener = listener;
    }

    @Override
    public void setOnParticipantJoinedEventListener(EventListener<MeetParticipant> listener) {
        this.participantJoinedListener = listener;
    }

    @Override
    public void setOnParticipantLeftEventListener(EventListener<MeetParticipant> listener) {
        this.participantLeftListener = listener;
    }

    @Override
    public void setOnParticipantUpdatedEventListener(EventListener<MeetParticipant> listener) {
        this.participantUpdatedListener = listener;
    }

    @Override
    public void setOnReconnectEventListener(EventListener<MeetSession.ReconnectState> listener) {
        this.reconnectListener = listener;
    }

    @Override
    public void setOnRecordingUrlReadyEventListener(EventListener<String> listener) {
        this.recordingUrlReadyListener = listener;
    }

    @Override
    public void setOnScreenShareStateEventListener(
            EventListener<MeetSession.ScreenShareState> listener) {
        this.screenShareStateListener = listener;
    }

    @Override
    public void setOnUsersInvitedEventListener(EventListener<List<User>> listener) {
        this.usersInvitedListener = listener;
    }

    @Override
    public void setOnVideoStateEventListener(EventListener<MeetSession.VideoState> listener) {
        this.videoStateListener = listener;
    }

    @Override
    public void setOnVoIPStateEventListener(EventListener<MeetSession.VoIPState> listener) {
        this.voIPStateListener = listener;
    }

    @Override
    public void startFileSharing(String filePath, final ApiCallback<Void> aCallback) {
        Log.i(TAG, "startFileSharing() called with filePath = {}, callback = {}.", filePath,
                aCallback);
        LiveMeetManager.getInstance().shareFile(filePath, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startFileSharing() success.");
                aCallback.onCompleted(null);
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e(TAG, "startFileSharing(): onError() called with: errorCode = {}, message = {}",
                        meetError.getCode(), meetError.getMessage());
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(meetError);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                aCallback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void startScreenSharing(final ApiCallback<Void> aCallback) {
        Log.i(TAG, "startScreenSharing() called with callback = {}.", aCallback);
        // The first argument is passed as null; the result is reported the same way as for file
        // sharing.
        LiveMeetManager.getInstance().startScreenShare(null, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startScreenSharing() success.");
                aCallback.onCompleted(null);
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e(TAG, "startScreenSharing(): onError() called with: errorCode = {}, message = {}",
                        meetError.getCode(), meetError.getMessage());
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(meetError);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                aCallback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void startVideo(int cameraId, final ApiCallback<Void> aCallback) {
        Log.i(TAG, "startVideo() called with cameraId = {}, callback = {}.", cameraId, aCallback);
        // The camera ID is passed straight through, and errors are converted into SDK codes.
        LiveMeetManager.getInstance().turnOnMyVideoByCamera(cameraId, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startVideo() success.");
                aCallback.onCompleted(null);
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e(TAG, "startVideo(): onError() called with: errorCode = {}, message = {}",
                        meetError.getCode(), meetError.getMessage());
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(meetError);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                aCallback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void startWhiteBoardSharing(String filePath, final ApiCallback<Void> aCallback) {
        Log.i(TAG, "startWhiteBoardSharing() called with filename = {}, callback = {}.", filePath,
                aCallback);
        // Unlike the file and screen sharing paths, failures here reach aCallback with the raw
        // MeetError code and message.
        LiveMeetManager.getInstance().startShareWhiteBoard(filePath, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startWhiteBoardSharing() success.");
                aCallback.onCompleted(null);
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e(TAG, "startWhiteBoardSharing(): onError() called with: errorCode = {}, message = {}",
                        meetError.getCode(), meetError.getMessage());
                aCallback.onError(meetError.getCode(), meetError.getMessage());
            }
        });
    }

    @Override
    public void turnOnSpeaker(boolean enabled) {
        Log.i(TAG, "turnOnSpeaker() called with speakerOn = {}.", enabled);
        // When LiveMeetManager has no audio router the call does nothing, and no error is
        // reported.
        AudioSession audioPlayback = LiveMeetManager.getInstance().getAudioRouter();
        if (audioPlayback != null) {
            audioPlayback.forceSpeakerOn(enabled);
        }
    }

    @Override
    public int describeContents() {
        // Zero because only two strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order must match createFromParcel. The cast holds because the final meet field
        // is assigned only in the constructor, always with a MeetImpl.
        out.writeString((((MeetImpl) meet).getUserBinder().getId()));
        out.writeString((((MeetImpl) meet).getUserBinder().getObjectId()));
    }


    /**
     * A null input yields null and an empty input yields an empty list. Each element is cast to
     * AudioComponentEntity, so a roster of 3 gives 3 MeetParticipantImpl wrappers in the same
     * order, and a roster entry of another type throws ClassCastException.
     */
    private List<MeetParticipant> toParticipants(List<Participant> participantList) {
        List<MeetParticipant> rets = null;
        if (participantList != null) {
            rets = new ArrayList<>();
            for (Participant part : participantList) {
                AudioComponentEntity audio = (AudioComponentEntity) part;
                rets.add(new MeetParticipantImpl(audio));
            }
        }
        return rets;
    }

    @Override
    public void inviteParticipants(List<User> users, ApiCallback<Void> apiCallback) {
        // users.size() is evaluated for the log, so users must be non-null. As in the org-ID
        // overload, login runs first and InviteParticipantsCallback2 continues on its result.
        Log.i(TAG, "inviteParticipants() called with: users。size = {}, apiCallback = {}", users.size(), apiCallback);
        final LiveMeetManager liveMeet = LiveMeetManager.getInstance();
        final String meetId = liveMeet.getMeetId();
        InteractorFactory.getInstance().makeUserCapInteractor()
                .loginWithToken(meetId, new InviteParticipantsCallback2(this, users, liveMeet, apiCallback));
    }
}
