/*
 * Coordinates one live meeting for the SDK. initialize creates a MeetSession2 and registers this
 * object as its event, participant and role listener, and those events are relayed to the four
 * caller listeners and to the media providers held in components. Each media kind (chat, VoIP
 * audio, video, screen share, file presenting) has at most one provider. A join or start call
 * creates it and adds it to components, and the matching reset method tears it down when the join
 * fails or the provider reports it has stopped. Most public actions first check for the main
 * thread and for the sessionValid flag, which starts false and is changed only through
 * setSessionValid, and fail the callback with code 5 or 259 when a check does not pass. Mute,
 * unmute and recording requests go either to the audio provider or as SdkRequest messages through
 * BinderSdkApi, server logging goes through the session's setPasscode, and cleanup drops the
 * session, every provider, two listeners and the SDK reference.
 */
package com.belrazo.meetsdk.session;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrazo.audio.AudioRoster;
import com.belrazo.binder.service.LiveSessionInteractorImpl;
import com.belrazo.binder.service.MeetSession2;
import com.belrazo.binder.service.ResultHandler;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.KeyValue;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.ChatPanel;
import com.belrazo.meetsdk.DocumentViewer;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.Meeting;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.Roster;
import com.belrazo.meetsdk.audio.AudioProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.chat.ChatProviderImpl;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.presenting.ChatComponent;
import com.belrazo.meetsdk.presenting.FilePresentingProviderImpl;
import com.belrazo.meetsdk.screenshare.ScreenShareProvider;
import com.belrazo.meetsdk.screenshare.ScreenShareProviderImpl;
import com.belrazo.meetsdk.u.MeetVideoProvider;
import com.belrazo.meetsdk.video.VideoProvider;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.mxtracer.OnServerLogListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionCoreImpl extends MeetSdk implements MeetSessionApi, MeetSession2.MeetEventListener, MeetSession2.ParticipantListener, MeetSession2.RoleListener {
    /**
     * Tag used both for local log lines and for the server log entries sent through postServerLog.
     */
    private static final String TAG = "c";
    /**
     * Each of the five provider fields holds at most one provider for its media kind. A non-null
     * field makes the matching join or start call fail, and the reset methods set it back to null.
     */
    private AudioProviderImpl audioProvider;
    private ChatProviderImpl chatProvider;
    private Context context;
    private FilePresentingProviderImpl filePresentingProvider;
    /**
     * True while a quitSession or endSession request waits for the server. Both callbacks of that
     * request and cleanup set it back to false, and isEnding() exposes it.
     */
    private boolean isEnding;
    /**
     * Makes onSessionUpdated notify sessionStateListener only once. initialize sets it to false
     * and the first notice sets it to true.
     */
    private boolean isMeetInfoUpdated;
    /**
     * Created in initialize and nulled by cleanup. Once it is null, almost every query returns a
     * default such as false, null, an empty value or STOPPED.
     */
    private MeetSession2 liveSession;
    /**
     * Receives onMeetStarted and onMeetEnded, relayed from onSessionStarted and onSessionEnded.
     */
    private MeetSessionApi.MeetStateListener presenterListener;
    /**
     * Receives onSessionEnded after a leave or end finishes, when the meeting ends on its own, and
     * from onRecordingStarted. Receives onSessionEndFailed when ending fails, and cleanup clears
     * it.
     */
    private MeetSessionApi.SessionEndListener recordingListener;
    /**
     * Sends SdkRequest messages and reads stored values keyed by the session passcode. Set in
     * initialize and nulled by cleanup.
     */
    private BinderSdkApi sdk;
    private ScreenShareProviderImpl screenShareProvider;
    /**
     * Gate for most public calls. It is false from construction until setSessionValid(true) and
     * false again after cleanup.
     */
    private boolean sessionValid;
    /**
     * Receives onRecordingStopped, onRecordingStarted and onRecordingProgress from
     * onSessionUpdated, onUnmuted and onTimeUpdated. cleanup leaves it set.
     */
    private MeetSessionApi.RecordingListener sessionStateListener;
    /**
     * Set by joinSession and cleared by cleanup. Receives participant, lock, recording-state,
     * media and session-state events.
     */
    private MeetSdk.SessionListener sessionListener;
    /**
     * The caller's join callback, parked here once the session is started or joined and completed
     * a single time by onMessageReceived.
     */
    private Callback<String> startCallback;
    private MeetVideoProvider videoProvider;
    /**
     * Active providers that receive onEnded, onStopped and onStarted from onConnected,
     * onDisconnected and onRecordingStarted. A provider is added when it is created and removed by
     * its reset method.
     */
    private ArrayList<SessionStateListener> components = new ArrayList<>();
    /**
     * Set to true by quitSession and endSession and never set back. After either call, onMeetEnded
     * stops forwarding meeting-end events for the rest of this object's life.
     */
    private boolean isLeaving = false;

    /**
     * Leaves sessionValid false, so every gated call fails with 259 or returns its default until
     * setSessionValid(true) is called. The session object itself comes from initialize.
     */
    public SessionCoreImpl(Context ctx, BinderSdkApi sdk, String sessionId) {
        this.sessionValid = false;
        Log.i(TAG, "MxSessionCoreImpl context=" + ctx);
        this.context = ctx;
        initialize(sdk);
    }

    /**
     * Used only by cleanup. Unlike quitComponents, it does not ask any provider to leave its
     * media. Each reset removes the provider from components, calls its cleanup or release and
     * nulls the field, and does nothing for a kind that has no provider.
     */
    private void clearComponents() {
        Log.w(TAG, "clearComponentsBeforeFinish");
        postServerLog(TAG, "clearComponentsBeforeFinish ");
        resetVideoProvider();
        resetChatProvider();
        resetAudioProvider();
        resetScreenShareProvider();
        resetFilePresentingProvider();
    }

    /**
     * Posts one server log line describing the local user, read from the session's presenter
     * entity, and does nothing when there is no session or no presenter. The pieces after
     * isFlexible have no separators, so a host yields a line like TimeZone:Z boardId=P
     * isFlexible:falseHostName:A BEmail:EisPresenter:true.
     */
    private void logUserInfo() {
        AudioComponentEntity presenter;
        if (this.liveSession != null && (presenter = (AudioComponentEntity) this.liveSession.getPresenter()) != null) {
            String timezoneId = presenter.getTimeZone();
            boolean isAttendee = presenter.isPresenter();
            boolean isHost = presenter.isHost();
            boolean isFlexible = this.liveSession.isRecording();
            String serverLog = "TimeZone:" + timezoneId + " boardId=" + this.liveSession.getPasscode() + " isFlexible:" + isFlexible;
            if (isHost) {
                serverLog = serverLog + "HostName:" + presenter.getFirstName() + " " + presenter.getLastName();
            } else {
                serverLog = serverLog + "AttendeeName:" + presenter.getFirstName() + " " + presenter.getLastName();
            }
            postServerLog("[UserInfo]", (serverLog + "Email:" + presenter.getEmail()) + "isPresenter:" + isAttendee);
        }
    }

    /**
     * Called by quitSession before it leaves the meeting. Asks each existing provider to quit or
     * close with no callback, so their results are never seen here, then empties components. The
     * chat, audio, video and file presenting fields end up null, while screenShareProvider keeps
     * its value.
     */
    private void quitComponents() {
        postServerLog(TAG, "quitComponents");
        if (this.chatProvider != null) {
            this.chatProvider.quitChat(null);
            this.chatProvider = null;
        }
        if (this.audioProvider != null) {
            this.audioProvider.close(null);
            this.audioProvider = null;
        }
        if (this.videoProvider != null) {
            this.videoProvider.quit(null);
            this.videoProvider = null;
        }
        if (this.screenShareProvider != null) {
            this.screenShareProvider.quitShare(null);
        }
        if (this.filePresentingProvider != null) {
            this.filePresentingProvider.close(null);
            this.filePresentingProvider = null;
        }
        this.components.clear();
        this.chatProvider = null;
        this.audioProvider = null;
        this.videoProvider = null;
        this.filePresentingProvider = null;
    }

    /**
     * Shared chat teardown, reached from a failed joinChat, from the chat session's leave hook and
     * from cleanup. The null check turns a second call into a no-op, so triggers that overlap do
     * nothing extra.
     */
    private void resetChatProvider() {
        if (this.chatProvider != null) {
            this.components.remove(this.chatProvider);
            this.chatProvider.cleanup();
            this.chatProvider = null;
        }
    }

    /**
     * Same pattern as resetChatProvider, for the file presenting provider. Reached from its
     * release listener, from a failed joinFilePresenting, or from cleanup.
     */
    private void resetFilePresentingProvider() {
        Log.i(TAG, "resetFileShareProvider mFilePresentingProvider=" + this.filePresentingProvider);
        if (this.filePresentingProvider != null) {
            this.components.remove(this.filePresentingProvider);
            this.filePresentingProvider.cleanup();
            this.filePresentingProvider = null;
        }
    }

    /**
     * Same pattern for screen share. Reached from the stop listener set in startScreenShare or
     * joinScreenShare, from a failed start or join, or from cleanup.
     */
    private void resetScreenShareProvider() {
        Log.i(TAG, "resetScreenShareProvider mSShareProvider=" + this.screenShareProvider);
        if (this.screenShareProvider != null) {
            this.components.remove(this.screenShareProvider);
            this.screenShareProvider.cleanup();
            this.screenShareProvider = null;
        }
    }

    /**
     * Calls release rather than cleanup on the video provider. Reached from its onVideoStopped
     * listener, from a failed joinVideo, or from cleanup.
     */
    private void resetVideoProvider() {
        Log.i(TAG, "resetVideoProvider mVideoProvider=" + this.videoProvider);
        if (this.videoProvider != null) {
            this.components.remove(this.videoProvider);
            this.videoProvider.release();
            this.videoProvider = null;
        }
    }

    /**
     * Also posts the provider to the server log before clearing it. Reached from onAudioEnded,
     * from a failed joinAudioWithVoip, or from cleanup. Once it has run, updateVoipStatus gives
     * every participant it touches a null audio status.
     */
    private void resetAudioProvider() {
        Log.w(TAG, "resetVoipProvider mAudioProvider=" + this.audioProvider);
        postServerLog(TAG, "resetVoipProvider mAudioProvider=" + this.audioProvider);
        if (this.audioProvider != null) {
            this.components.remove(this.audioProvider);
            this.audioProvider.cleanup();
            this.audioProvider = null;
        }
    }

    /**
     * Reads the stored telephone_conf value for this session's passcode and turns its numbers
     * array into KeyValue entries. The key comes from number, the value from location and enabled
     * from is_default. An invalid session, a missing session or an empty stored string gives an
     * empty list.
     */
    public List<KeyValue> getTelephonyCallinNumbers() {
        postServerLog("MxSessionCoreImpl", "getTelephonyCallinNumbers mSessionValid=" + this.sessionValid);
        if (!this.sessionValid) {
            Log.e(TAG, "Get phone number info failed because of invalid session");
            return new ArrayList<>();
        }
        List<KeyValue> numbers = new ArrayList<>();
        if (this.liveSession == null) {
            Log.e(TAG, "getNumbersInfo: the mLiveSession is invalid!");
            return numbers;
        }
        String jsonStringPhoneNumbers = this.sdk.getStringValue(this.liveSession.getPasscode(), null, "telephone_conf");
        Log.i(TAG, "jsonStringPhoneNumbers = " + jsonStringPhoneNumbers);
        postServerLog("MxSessionCoreImpl", "getTelephonyCallinNumbers jsonStringPhoneNumbers=" + jsonStringPhoneNumbers);
        // Example: {"numbers":[{"number":"N1","location":"L1","is_default":true},{"number":"N2"}]}
        // yields two entries. The second has value "" and enabled false, because optString and
        // optBoolean fall back to "" and false.
        if (jsonStringPhoneNumbers.length() > 0) {
            try {
                JSONObject object = new JSONObject(jsonStringPhoneNumbers);
                JSONArray jsonNumbers = (JSONArray) object.opt("numbers");
                for (int i = 0; i < jsonNumbers.length(); i++) {
                    KeyValue telephonyInfo = new KeyValue();
                    JSONObject numberObject = jsonNumbers.optJSONObject(i);
                    telephonyInfo.setEnabled(numberObject.optBoolean("is_default"));
                    telephonyInfo.setValue(numberObject.optString("location"));
                    telephonyInfo.setKey(numberObject.getString("number"));
                    numbers.add(telephonyInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "getNumbersInfo: the mLiveSession is invalid!");
            }
        }
        return numbers;
    }

    public UserBinder getBinder() {
        if (this.liveSession != null) {
            return this.liveSession.getBinder();
        }
        return null;
    }

    /**
     * Decides from the session's page list, not from participants. A single page counts only when
     * it is not hidden, two or more pages always count, and no pages or no session gives false.
     * Example: [hidden] gives false, while [hidden, hidden] gives true.
     */
    public boolean hasActiveParticipants() {
        if (this.liveSession == null) {
            return false;
        }
        if (this.liveSession.getPages().size() == 1) {
            return !((Page2) this.liveSession.getPages().get(0)).isHidden();
        }
        if (this.liveSession.getPages().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Negation of isRecordingPaused. It is true when there is no session, because
     * isRecordingPaused returns false then.
     */
    public boolean isNotRecording() {
        return !isRecordingPaused();
    }

    /**
     * True only when both sdk and the session exist and the SDK holds desktop_share__is_cobrowsing
     * for this passcode under an empty middle key. After cleanup sdk is null, so the result is
     * false.
     */
    public boolean isCoBrowsing() {
        return (this.sdk == null || this.liveSession == null || !this.sdk.containsValue(this.liveSession.getPasscode(), "", "desktop_share__is_cobrowsing")) ? false : true;
    }

    public boolean isEnding() {
        return this.isEnding;
    }

    /**
     * isFlexibleMeeting, isRecordingPaused, isLocked, isWebinar and isMeetingPrivate each forward
     * one session flag: isRecording, isDeleted, isHost, isStarted and isInvited. Each returns
     * false with no session, and none of them checks sessionValid.
     */
    public boolean isFlexibleMeeting() {
        if (this.liveSession == null) {
            return false;
        }
        return this.liveSession.isRecording();
    }

    public boolean isRecordingPaused() {
        if (this.liveSession == null) {
            return false;
        }
        return this.liveSession.isDeleted();
    }

    public boolean isLocked() {
        if (this.liveSession != null) {
            return this.liveSession.isHost();
        }
        return false;
    }

    public boolean isWebinar() {
        if (this.liveSession == null) {
            return false;
        }
        return this.liveSession.isStarted();
    }

    public boolean isMeetingPrivate() {
        if (this.liveSession == null) {
            return false;
        }
        return this.liveSession.isInvited();
    }

    /**
     * Returns the session's current speaker. The result is null both for an invalid session, which
     * is also logged, and for a missing session.
     */
    public Participant getRecords() {
        if (!this.sessionValid) {
            Log.e(TAG, "Get host roster failed because of invalid session");
            return null;
        } else if (this.liveSession == null) {
            return null;
        } else {
            return this.liveSession.getCurrentSpeaker();
        }
    }

    public Bitmap getScreenShareBitmap() {
        if (this.screenShareProvider != null) {
            return this.screenShareProvider.getAttendeeBitmap();
        }
        return null;
    }

    /**
     * Returns the raw MeetSessionApi state, while getRecordingState returns the coarser MeetSdk
     * state for the same status. An invalid or missing session reports STOPPED.
     */
    public MeetSessionApi.RecordingState getRecordingStatus() {
        if (!this.sessionValid) {
            Log.e(TAG, "Get recording status failed because of invalid session");
            return MeetSessionApi.RecordingState.STOPPED;
        } else if (this.liveSession == null) {
            return MeetSessionApi.RecordingState.STOPPED;
        } else {
            return MeetSessionApi.RecordingState.fromValue(this.liveSession.getRecordingStatus());
        }
    }

    /**
     * The local user is the session's presenter entity. Returns null for an invalid or missing
     * session. The VoIP end listener passes this result to onParticipantUpdated, which accepts
     * null.
     */
    public Participant getMyself() {
        if (!this.sessionValid) {
            Log.e(TAG, "Get myself failed because of invalid session");
            return null;
        } else if (this.liveSession == null) {
            return null;
        } else {
            return this.liveSession.getPresenter();
        }
    }

    /**
     * Has three distinct failure results. Off the main thread it returns null, and deleteRecord
     * only logs because no callback is given. An invalid session gives an empty list, and a
     * missing session gives null.
     */
    public List<Participant> getParticipants() {
        if (deleteRecord("forceEndSession failed because of not in main thread", null)) {
            return null;
        }
        if (!this.sessionValid) {
            Log.e(TAG, "Get participants failed because of invalid session");
            return new ArrayList<>();
        } else if (this.liveSession == null) {
            return null;
        } else {
            return this.liveSession.getParticipants();
        }
    }

    /**
     * Returns the session's host entity cast to AudioComponentEntity, not the presenter that
     * getMyself returns. Returns null with no session and does not check sessionValid.
     */
    public AudioComponentEntity getCurrentUser() {
        if (this.liveSession == null) {
            return null;
        }
        return (AudioComponentEntity) this.liveSession.getHost();
    }

    /**
     * Session start event. presenterListener hears that the meeting started, then an existing file
     * presenting provider refreshes its presenter state.
     */
    @Override
    public void onSessionStarted() {
        postServerLog(TAG, "onPresenterChanged ");
        if (this.presenterListener != null) {
            this.presenterListener.onMeetStarted();
        }
        if (this.filePresentingProvider != null) {
            this.filePresentingProvider.updatePresenterState();
        }
    }

    /**
     * Only presenterListener hears this event. Providers and the other listeners are not told.
     */
    @Override
    public void onSessionEnded() {
        postServerLog(TAG, "onPresenterChanged ");
        if (this.presenterListener != null) {
            this.presenterListener.onMeetEnded();
        }
    }

    /**
     * Maps the status through toRecordingState. An invalid or missing session gives None, the same
     * result as a STOPPED status.
     */
    public MeetSdk.RecordingState getRecordingState() {
        if (!this.sessionValid) {
            Log.e(TAG, "Get recording status failed because of invalid session");
            return MeetSdk.RecordingState.None;
        } else if (this.liveSession == null) {
            return MeetSdk.RecordingState.None;
        } else {
            return toRecordingState(this.liveSession.getRecordingStatus());
        }
    }

    /**
     * The provider getters return the live field. It is null before a join or start creates the
     * provider and after its reset has run, but it is already set while a join is still in
     * progress.
     */
    public ScreenShareProviderImpl getScreenShareProvider() {
        Log.i(TAG, "getScreenShareProvider mSShareProvider=" + this.screenShareProvider);
        return this.screenShareProvider;
    }

    public AudioProviderImpl getAudioProvider() {
        return this.audioProvider;
    }

    public ChatProviderImpl getChatProvider() {
        return this.chatProvider;
    }

    public MeetVideoProvider getVideoProvider() {
        return this.videoProvider;
    }

    /**
     * Returns the session title. An invalid session gives "" but a missing session gives null, so
     * callers must handle both.
     */
    public String getSessionId() {
        if (!this.sessionValid) {
            Log.e(TAG, "Get Session Id failed because of invalid session");
            return "";
        } else if (this.liveSession != null) {
            return this.liveSession.getTitle();
        } else {
            return null;
        }
    }

    /**
     * Returns the session's meetId, or "" with no session. Does not check sessionValid.
     */
    public String getSessionKey() {
        if (this.liveSession != null) {
            return this.liveSession.getMeetId();
        }
        return "";
    }

    /**
     * Returns the session's owner page, not the MeetSession2 itself, which getMeetBinder returns.
     */
    public Page2 getLiveSession() {
        if (this.liveSession == null) {
            return null;
        }
        return this.liveSession.getOwner();
    }

    /**
     * Shared completion for quitSession and endSession, including the case where there was no
     * session to leave. recordingListener hears onSessionEnded first, then the caller's callback
     * completes.
     */
    private void notifyEnded(final Callback<Void> callback) {
        if (this.recordingListener != null) {
            this.recordingListener.onSessionEnded();
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Guards run in order: main thread (code 5), then sessionValid (code 259). Only after both
     * pass is SET_RECORDING_STATE sent with PAUSED. resumeRecording and stopRecording take the
     * same path with RESUMED and STOPPED.
     */
    public void pauseRecording(Callback<Void> callback) {
        postServerLog("MxSessionCoreImpl", "pauseRecording mSessionValid=" + this.sessionValid);
        if (deleteRecord("pauseRecording failed because of not in main thread", callback)) {
            return;
        }
        if (!this.sessionValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(259));
            }
            Log.e(TAG, "Pause recording failed because of invalid session");
            return;
        }
        Log.w(TAG, "pauseRecording callback=" + callback);
        setRecordingState(MeetSessionApi.RecordingState.PAUSED, callback);
    }

    /**
     * Leaves the meeting for this user. After the thread and validity guards it shuts down every
     * provider first. If a session exists, it then marks isLeaving and isEnding and asks the
     * session through queryMeetStatus. With no session it reports the end at once through
     * notifyEnded.
     */
    public void quitSession(final Callback<Void> callback) {
        if (deleteRecord("quitSession failed because of not in main thread", callback)) {
            return;
        }
        postServerLog("MxSessionCoreImpl", "quitSession mSessionValid=" + this.sessionValid);
        if (!this.sessionValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(259));
            }
            Log.e(TAG, "Quit session failed because of invalid session");
            return;
        }
        Log.w(TAG, "quitSession callback=" + callback);
        quitComponents();
        if (this.liveSession != null) {
            postServerLog(TAG, "quitSession callback=" + callback);
            // isLeaving stops onMeetEnded from reporting this end a second time. notifyEnded or
            // the error path below does the reporting.
            this.isLeaving = true;
            this.isEnding = true;
            Log.i(TAG, "quitSession: remove OnSaveMeetFilesListener");
            // Passing null drops the session's command listener before leaving.
            this.liveSession.addCommandListener(null);
            Log.i(TAG, "quitSession: mIsEnding={}", this.isEnding);
            this.liveSession.queryMeetStatus(new com.belrazo.binder.service.Callback<Boolean>() {
                public void onCompleted(Boolean param) {
                    Log.i(SessionCoreImpl.TAG, "leaveMeet: completed");
                    SessionCoreImpl.this.isEnding = false;
                    SessionCoreImpl.this.notifyEnded(callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(SessionCoreImpl.TAG, "onSessionLeaveFailed, code=" + errorCode + " message=" + errorMsg);
                    SessionCoreImpl.this.isEnding = false;
                    if (SessionCoreImpl.this.recordingListener != null) {
                        // Error 3000 while the session still exists is reported as a failed end
                        // with a GhostSession marked false and stamped with the current time. Any
                        // other code, or a session that cleanup nulled while the request was
                        // pending, is reported as a plain end. Example: code 3000 leads to
                        // onSessionEndFailed, while code 500 leads to onSessionEnded.
                        if (SessionCoreImpl.this.liveSession == null || errorCode != 3000) {
                            SessionCoreImpl.this.recordingListener.onSessionEnded();
                        } else {
                            MeetSdk.GhostSession session = new MeetSdk.GhostSession(false, System.currentTimeMillis(), SessionCoreImpl.this.liveSession.getTitle());
                            SessionCoreImpl.this.recordingListener.onSessionEndFailed(session, errorCode, errorMsg);
                        }
                    }
                    // The caller's callback completes even on error, and only recordingListener
                    // learns of the failure. endSession fails its callback instead.
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }
            });
            return;
        }
        notifyEnded(callback);
        Log.w(TAG, "quitSession, session isn't in progress, don't leave session!");
    }

    /**
     * The first session update after initialize becomes a single onRecordingStopped notice, and
     * later updates are only logged. If no listener is set at the first update, the flag stays
     * false and the first update after one is set is reported.
     */
    @Override
    public void onSessionUpdated() {
        postServerLog(TAG, "onSessionUpdated mIsMeetInfoUpdated=" + this.isMeetInfoUpdated);
        Log.w(TAG, "onSessionUpdated");
        if (this.sessionStateListener != null && !this.isMeetInfoUpdated) {
            this.sessionStateListener.onRecordingStopped(this);
            this.isMeetInfoUpdated = true;
        }
    }

    public void resumeRecording(Callback<Void> callback) {
        postServerLog("MxSessionCoreImpl", "resumeRecording mSessionValid=" + this.sessionValid);
        if (deleteRecord("resumeRecording failed because of not in main thread", callback)) {
            return;
        }
        if (!this.sessionValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(259));
            }
            Log.e(TAG, "Resume recording failed because of invalid session");
            return;
        }
        Log.w(TAG, "resumeRecording callback=" + callback);
        setRecordingState(MeetSessionApi.RecordingState.RESUMED, callback);
    }

    /**
     * Checks the main thread itself because deleteRecord takes a Callback<Void> and cannot receive
     * this Callback<String>. When a callback is given and the current status is anything other
     * than STOPPED, it fails with 1793 and sends no request.
     */
    public void startRecording(final Callback<String> callback) {
        postServerLog("MxSessionCoreImpl", "startRecording mSessionValid=" + this.sessionValid);
        if (!MeetSessionManager.isMainThread()) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(5));
            }
            Log.e(TAG, "startRecording failed not in main thread");
        } else if (!this.sessionValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(259));
            }
            Log.e(TAG, "Start recording failed because of invalid session");
        } else {
            Log.w(TAG, "startRecording callback=" + callback);
            MeetSessionApi.RecordingState currentState = MeetSessionApi.RecordingState.fromValue(this.liveSession.getRecordingStatus());
            if (currentState != MeetSessionApi.RecordingState.STOPPED && callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(1793));
                return;
            }
            // Success needs two steps: setting the state to STARTED, then fetching the meeting
            // URL. The caller's callback receives that URL.
            setRecordingState(MeetSessionApi.RecordingState.STARTED, new Callback<Void>() {
                public void onCompleted(Void aVoid) {
                    Log.i(SessionCoreImpl.TAG, "Start recording successfully!");
                    SessionCoreImpl.this.liveSession.fetchMeetUrl(new com.belrazo.binder.service.Callback<String>() {
                        public void onCompleted(String param) {
                            Log.i(SessionCoreImpl.TAG, "Get recording url successfully and url is " + param);
                            if (callback != null) {
                                callback.onCompleted(param);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(SessionCoreImpl.TAG, "Fail to get the recording url and error code is " + errorCode + ", error message is " + errorMsg);
                            if (callback != null) {
                                // A URL failure becomes code 1794 with the server message, even
                                // though recording has already started by this point.
                                callback.onFailed(MeetErrorImpl.create(1794, errorMsg));
                            }
                        }
                    });
                }

                @Override
                public void onFailed(MeetError meetError) {
                    // meetError here is the 1795 error built by setRecordingState and is passed on
                    // unchanged.
                    Log.e(SessionCoreImpl.TAG, "Fail to start recording and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                }
            });
        }
    }

    /**
     * Same guards as pauseRecording. Sending STOPPED is what lets a later startRecording pass its
     * state check.
     */
    public void stopRecording(Callback<Void> callback) {
        postServerLog("MxSessionCoreImpl", "stopRecording mSessionValid=" + this.sessionValid);
        if (deleteRecord("stopRecording failed because of not in main thread", callback)) {
            return;
        }
        if (!this.sessionValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(259));
            }
            Log.e(TAG, "Stop recording failed because of invalid session");
            return;
        }
        Log.w(TAG, "stopRecording callback=" + callback);
        setRecordingState(MeetSessionApi.RecordingState.STOPPED, callback);
    }

    /**
     * Tears down the whole session object. The server log entry is posted first, while
     * postServerLog still has liveSession to post through.
     */
    public void cleanup() {
        logServerEvent(500, "cleanup");
        this.isEnding = false;
        this.sessionValid = false;
        // The tracer listener calls liveSession.setPasscode, so it is detached before liveSession
        // becomes null.
        MXTracer.setServerLogListener(null);
        if (this.liveSession != null) {
            this.liveSession.cleanup();
            this.liveSession = null;
        }
        // clearComponents runs after liveSession is null, so the server log posts from the resets
        // fall back to a local error log.
        clearComponents();
        // Empties components again so that no entry the resets left behind survives.
        this.components.clear();
        // presenterListener and sessionStateListener are not cleared here and stay set after
        // cleanup.
        this.sessionListener = null;
        this.recordingListener = null;
        this.sdk = null;
    }

    /**
     * Returns the session's page list, the same list that hasActiveParticipants inspects, or null
     * with no session.
     */
    public List<EntityBase> getWorkingRosters() {
        if (this.liveSession != null) {
            return this.liveSession.getPages();
        }
        return null;
    }

    public Binder2 getLiveBoard() {
        if (this.liveSession != null) {
            return this.liveSession.getMeetOptions();
        }
        return null;
    }

    /**
     * Returns the file presenting provider field.
     */
    public FilePresentingProviderImpl getChatCallback() {
        return this.filePresentingProvider;
    }

    /**
     * Unmutes the listed participants. Guards run in order: main thread (5), sessionValid (259),
     * then a non-empty list (2). With a VoIP audio provider the requests go to it one participant
     * at a time. Without one, a single UNMUTE_V2 request goes to the server.
     */
    public void unmutePeers(List<Participant> participantList, final Callback<Void> callback) {
        if (deleteRecord("unmute peers failed because of not in main thread", callback)) {
            return;
        }
        if (!this.sessionValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(259));
            }
            Log.e(TAG, "unmute peers failed because of invalid session");
        } else if (participantList == null || participantList.size() == 0) {
            Log.e(TAG, "Unmute peers failed because of invalid participant list");
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(2));
            }
        } else if (this.audioProvider != null) {
            Log.i(TAG, "unmutePeers: send unmute request to mms.");
            // The onCompleted below runs as soon as every per-peer request has been sent, not when
            // they finish. A later per-peer failure calls onFailed with a null error once for each
            // failing participant, so one callback can see both outcomes.
            for (Participant p : participantList) {
                postServerLog(TAG, "unmutePeer going through Audio Server p=" + p);
                this.audioProvider.unmutePeer(p.getParticipantId(), new Callback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean isCompleted) {
                        Log.i(SessionCoreImpl.TAG, "unmutePeers onCompleted");
                    }

                    @Override
                    public void onFailed(MeetError meetError) {
                        if (callback != null) {
                            callback.onFailed(null);
                        }
                    }
                });
            }
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            Log.i(TAG, "unmutePeers: send unmute request to biz.");
            SdkRequest sdkReq = new SdkRequest("UNMUTE_V2");
            sdkReq.setObjectId(this.liveSession.getPasscode());
            sdkReq.setRequestId(UUID.randomUUID().toString());
            List<String> ids = new ArrayList<>();
            for (Participant p2 : participantList) {
                // Each participant is cast to AudioComponentEntity to read its id, so the list
                // must hold that type.
                AudioComponentEntity status = (AudioComponentEntity) p2;
                ids.add(status.getId());
            }
            sdkReq.putData("roster_ids", ids);
            this.sdk.sendRequest(sdkReq, new BinderSdkApi.ItemCallback() {
                @Override
                public void onItem(SdkResponse sdkResp, String response) {
                    // Responses that are neither successful nor finished are skipped. Only a
                    // success or a finished failure reaches the callback.
                    if (sdkResp.isSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        } else {
                            Log.i(SessionCoreImpl.TAG, "unmutePeers successfully");
                        }
                    } else if (sdkResp.isFinished()) {
                        if (callback != null) {
                            callback.onFailed(MeetErrorImpl.create(sdkResp.getErrorCode(), sdkResp.getErrorDescription()));
                        } else {
                            Log.e(SessionCoreImpl.TAG, "Failed to unmute peers and error code is " + sdkResp.getErrorCode() + ", error message is " + sdkResp.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates the session object and wires this instance in as its listeners. initialize receives
     * this twice and addRoleListener once more, so session, participant and role events all come
     * back here.
     */
    private void initialize(BinderSdkApi sdk) {
        Log.w(TAG, "init sdk=" + sdk);
        this.sdk = sdk;
        this.liveSession = new LiveSessionInteractorImpl();
        this.liveSession.initialize(sdk, this, this);
        this.liveSession.addRoleListener(this);
        this.isMeetInfoUpdated = false;
        // Each tracer server-log line, at any level, is forwarded through the same
        // liveSession.setPasscode path that postServerLog uses. The listener reads liveSession at
        // call time, which is why cleanup removes it before nulling that field.
        MXTracer.setServerLogListener(new OnServerLogListener() {
            @Override
            public void onOutputServerLog(String tag, int level, String msg) {
                SessionCoreImpl.this.liveSession.setPasscode(tag, msg);
            }
        });
    }

    /**
     * Returns the session's files, or null with no session.
     */
    public List<BoardFile> getFiles() {
        if (this.liveSession != null) {
            return this.liveSession.getFiles();
        }
        return null;
    }

    /**
     * Passes the participant to the session's unmuteParticipant and discards the outcome. Both
     * callback methods are empty, so the caller gets no success or error and nothing is logged
     * after the request.
     */
    public void setPresenterTo(Participant participant) {
        postServerLog(TAG, "setPresenterTo participant=" + participant);
        this.liveSession.unmuteParticipant(participant, new com.belrazo.binder.service.Callback<Boolean>() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onCompleted(Boolean isCompleted) {
            }
        });
    }

    /**
     * Reads one session flag per media kind: Audio uses isPresenting, Video isVideoOn, ScreenShare
     * isConnected, FilePresenting isLocked and Chat isMuted. It does not look at the local
     * provider fields, so it reports the session's view. An invalid or missing session gives
     * false.
     */
    public boolean isComponentStarted(MeetSdk.MediaType type) {
        boolean isStarted = false;
        if (!this.sessionValid) {
            Log.e(TAG, "Get component status because of invalid session");
            return false;
        } else if (this.liveSession == null) {
            return false;
        } else {
            switch (type) {
                case Audio:
                    isStarted = this.liveSession.isPresenting();
                    break;
                case Video:
                    isStarted = this.liveSession.isVideoOn();
                    break;
                case ScreenShare:
                    isStarted = this.liveSession.isConnected();
                    break;
                case FilePresenting:
                    isStarted = this.liveSession.isLocked();
                    break;
                case Chat:
                    isStarted = this.liveSession.isMuted();
                    break;
            }
            postServerLog("MxSessionCoreImpl", "isComponentStarted type=" + type + "， isStarted=" + isStarted);
            return isStarted;
        }
    }

    /**
     * The callback fails on error and completes on success. The error is logged only when there is
     * no callback.
     */
    public void reclaimHost(final Callback<Void> callback) {
        // The request goes to the session's startRecording. Its Boolean result is ignored, so a
        // false value still completes the callback.
        postServerLog(TAG, "reclaimHost ");
        this.liveSession.startRecording(new com.belrazo.binder.service.Callback<Boolean>() {
            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.create(code, message));
                } else {
                    Log.e(SessionCoreImpl.TAG, "reclaimHost onError code=" + code + " message=" + message);
                }
            }

            @Override
            public void onCompleted(Boolean isCompleted) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * Connection event: sessionListener gets onSessionPaused, then every registered provider gets
     * onEnded, in the order the providers were added.
     */
    @Override
    public void onConnected() {
        postServerLog(TAG, "onSessionReconnected ");
        if (this.sessionListener != null) {
            this.sessionListener.onSessionPaused(this);
        }
        Iterator<SessionStateListener> it = this.components.iterator();
        while (it.hasNext()) {
            it.next().onEnded();
        }
    }

    /**
     * Returns the underlying session object, which is null after cleanup.
     */
    @Override
    public MeetSession2 getMeetBinder() {
        return this.liveSession;
    }

    /**
     * Sends one DTMF character through the VoIP provider, and the result is only logged. Without a
     * provider nothing is sent.
     */
    public void sendDtmfCode(char code) {
        Log.i(TAG, "sendDtmfCode: code={}", Character.valueOf(code));
        if (this.audioProvider != null) {
            this.audioProvider.sendDtmf(code, new Callback<Boolean>() {
                public void onCompleted(Boolean aBoolean) {
                    Log.i(SessionCoreImpl.TAG, "sendDTMF: completed");
                }

                @Override
                public void onFailed(MeetError meetError) {
                    Log.e(SessionCoreImpl.TAG, "sendDTMF: error={}", meetError);
                }
            });
        } else {
            Log.w(TAG, "sendDtmfCode: audio provider is invalid");
        }
    }

    /**
     * Disconnect event: sessionListener gets onSessionStarted, then every registered provider gets
     * onStopped.
     */
    @Override
    public void onDisconnected() {
        postServerLog(TAG, "onSessionDisconnected ");
        if (this.sessionListener != null) {
            this.sessionListener.onSessionStarted(this);
        }
        Iterator<SessionStateListener> it = this.components.iterator();
        while (it.hasNext()) {
            it.next().onStopped();
        }
    }

    /**
     * Ends the meeting through the session's refreshMeetState and is reached only from
     * forceEndSession. Unlike quitSession, it leaves the providers running and fails the caller's
     * callback on error.
     */
    private void endSession(final Callback<Void> callback) {
        if (this.liveSession != null) {
            postServerLog(TAG, "endSession callback=" + callback);
            this.isLeaving = true;
            this.isEnding = true;
            Log.i(TAG, "endSession: remove OnSaveMeetFilesListener");
            this.liveSession.addCommandListener(null);
            Log.i(TAG, "endSession: mIsEnding={}", this.isEnding);
            this.liveSession.refreshMeetState(new com.belrazo.binder.service.Callback<Boolean>() {
                public void onCompleted(Boolean param) {
                    Log.i(SessionCoreImpl.TAG, "endMeet: completed");
                    SessionCoreImpl.this.isEnding = false;
                    SessionCoreImpl.this.notifyEnded(callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(SessionCoreImpl.TAG, "onSessionLeaveFailed, code=" + errorCode + " message=" + errorMsg);
                    SessionCoreImpl.this.isEnding = false;
                    if (SessionCoreImpl.this.recordingListener != null) {
                        // Every error becomes onSessionEndFailed with a GhostSession marked true,
                        // whatever the code. quitSession marks it false and builds one only for
                        // code 3000.
                        MeetSdk.GhostSession session = new MeetSdk.GhostSession(true, System.currentTimeMillis(), SessionCoreImpl.this.liveSession.getTitle());
                        SessionCoreImpl.this.recordingListener.onSessionEndFailed(session, errorCode, errorMsg);
                    }
                    if (callback != null) {
                        callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                    }
                }
            });
            return;
        }
        notifyEnded(callback);
        Log.w(TAG, "endSession, session isn't in progress!");
    }

    /**
     * Until this is called with true, every gated call fails with 259 or returns its default.
     */
    public void setSessionValid(boolean valid) {
        this.sessionValid = valid;
    }

    /**
     * Starts a new meeting when config.sessionId is null or empty. Otherwise it joins that meeting
     * with the display name, email and password from config. sessionListener is stored before
     * either request, so events raised during the request reach it.
     */
    public void joinSession(MeetSessionApi.MeetJoinConfig config, final Callback<String> callback, MeetSdk.SessionListener listener) {
        logServerEvent(500, "joinSession config=" + config + " callback=" + callback);
        this.sessionListener = listener;
        if (StringUtil.isNullOrEmpty(config.sessionId)) {
            Log.i(TAG, "joinSession(), start Meet");
            postServerLog("MxSessionCoreImpl", "Try to Start Meet");
            this.liveSession.startMeet(config, new com.belrazo.binder.service.Callback<String>() {
                public void onCompleted(String param) {
                    SessionCoreImpl.this.postServerLog("MxSessionCoreImpl", "Meet is started.");
                    SessionCoreImpl.this.logUserInfo();
                    // The caller is not completed here. The callback is parked in startCallback,
                    // and onMessageReceived completes it later with that event's string. The
                    // session key in param is only logged.
                    SessionCoreImpl.this.startCallback = callback;
                    SessionCoreImpl.this.logServerEvent(500, "Session is started sessionKey=" + param);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Errors go straight to the caller, so a failed start never parks the
                    // callback.
                    if (callback != null) {
                        callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                    } else {
                        Log.e(SessionCoreImpl.TAG, "Session failed to start code" + errorCode + " message=" + errorMsg);
                    }
                }
            });
            return;
        }
        Log.i(TAG, "joinSession(), an existed session, sessionId=" + config.sessionId);
        postServerLog("MxSessionCoreImpl", "Try to Join Meet");
        this.liveSession.createMeet(config.sessionId, config.displayName, config.email, config.password, new com.belrazo.binder.service.Callback<String>() {
            public void onCompleted(String param) {
                SessionCoreImpl.this.postServerLog("MxSessionCoreImpl", "Meet is joined.");
                SessionCoreImpl.this.logUserInfo();
                SessionCoreImpl.this.startCallback = callback;
                SessionCoreImpl.this.logServerEvent(500, "Session is joined sessionKey=" + param);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                } else {
                    Log.w(SessionCoreImpl.TAG, "joinMeet failed code=" + errorCode + " message=" + errorMsg);
                }
            }
        });
    }

    /**
     * Forwards to sessionStateListener.onRecordingStarted. No other listener or provider is told.
     */
    @Override
    public void onUnmuted() {
        Log.w(TAG, "onSessionExpired");
        postServerLog(TAG, "onSessionExpired ");
        if (this.sessionStateListener != null) {
            this.sessionStateListener.onRecordingStarted(this);
        }
    }

    /**
     * Fans out to three places in order: sessionListener.onSessionStopped, then onStarted on every
     * provider, then recordingListener.onSessionEnded. Unlike onMeetEnded, it ignores isLeaving.
     */
    @Override
    public void onRecordingStarted() {
        postServerLog(TAG, "onSessionReconnectingTimeout ");
        if (this.sessionListener != null) {
            this.sessionListener.onSessionStopped(this);
        }
        Iterator<SessionStateListener> it = this.components.iterator();
        while (it.hasNext()) {
            it.next().onStarted();
        }
        if (this.recordingListener != null) {
            this.recordingListener.onSessionEnded();
        }
    }

    /**
     * Stamps the participant's audio status from the VoIP provider before sessionListener sees it.
     * A null participant skips the stamp but is still forwarded.
     */
    @Override
    public void onParticipantJoined(Participant participant) {
        logServerEvent(500, "onRosterEnter participant=" + participant);
        Log.d(TAG, "onRosterEnter participant=" + participant);
        if (participant != null) {
            updateVoipStatus((AudioComponentEntity) participant);
        }
        if (this.sessionListener != null) {
            this.sessionListener.onParticipantJoined(this, participant);
        }
    }

    /**
     * Runs the same guards as mutePeers, minus the list check, then routes the request. It goes
     * through the VoIP provider when one exists, otherwise MUTE_ALL_V2 goes to the server. Unlike
     * mutePeers, the provider path waits for muteAll's result before completing the callback.
     */
    public void muteAllPeers(final Callback<Void> callback) {
        if (deleteRecord("mute all peers failed because of not in main thread", callback)) {
            return;
        }
        Log.i(TAG, "muteOthers()");
        if (!this.sessionValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(259));
            }
            Log.e(TAG, "Mute all failed because of invalid session");
        } else if (this.audioProvider != null) {
            postServerLog(TAG, "muteAllPeers going through Audio Server ");
            this.audioProvider.muteAll(new Callback<Boolean>() {
                public void onCompleted(Boolean isCompleted) {
                    Log.i(SessionCoreImpl.TAG, "muteAllPeers successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(MeetError meetError) {
                    Log.e(SessionCoreImpl.TAG, "muteAllPeers, fail to muteAllPeers...");
                    SessionCoreImpl.this.postServerLog(SessionCoreImpl.TAG, "muteAllPeers going through Audio Server error=" + meetError);
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                }
            });
        } else {
            postServerLog(TAG, "muteAllPeers going through BIZ Server ");
            SdkRequest sdkReq = new SdkRequest("MUTE_ALL_V2");
            sdkReq.setObjectId(this.liveSession.getPasscode());
            sdkReq.setRequestId(UUID.randomUUID().toString());
            this.sdk.sendRequest(sdkReq, new BinderSdkApi.ItemCallback() {
                @Override
                public void onItem(SdkResponse sdkResp, String response) {
                    // Only a success or a finished failure is acted on, and any other response is
                    // ignored.
                    if (sdkResp.isSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        } else {
                            Log.i(SessionCoreImpl.TAG, "muteAllPeers successfully");
                        }
                        SessionCoreImpl.this.postServerLog(SessionCoreImpl.TAG, "muteAllPeers successfully going through BIZ Server ");
                    } else if (sdkResp.isFinished()) {
                        Log.e(SessionCoreImpl.TAG, "onResponse, fail to muteAllPeers...");
                        SessionCoreImpl.this.postServerLog(SessionCoreImpl.TAG, "muteAllPeers going through BIZ Server error=" + sdkResp.getErrorCode());
                        if (callback != null) {
                            callback.onFailed(MeetErrorImpl.create(sdkResp.getErrorCode(), sdkResp.getErrorDescription()));
                        } else {
                            Log.e(SessionCoreImpl.TAG, "Failed to mute all peers and error code is " + sdkResp.getErrorCode() + ", error message is " + sdkResp.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates the chat provider after checking, in order: main thread, a non-null callback and
     * listener (otherwise it throws), sessionValid (259), and no chat already running (1537).
     */
    public void joinChat(ChatProvider.OnChatEventListener listener, final Callback<ChatProvider> callback) throws Exception {
        postServerLog("MxSessionCoreImpl", "joinChat mSessionValid=" + this.sessionValid);
        MeetSessionManager.ensureMainThread();
        if (callback == null || listener == null) {
            postServerLog("MxSessionCoreImpl", "joinChat Callback and listen can not be null while join component!");
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!this.sessionValid) {
            callback.onFailed(MeetErrorImpl.fromCode(259));
            Log.e(TAG, "Join chat failed because of invalid session");
        } else if (this.chatProvider != null) {
            callback.onFailed(MeetErrorImpl.fromCode(1537));
            logServerEvent(200, "joinChat chat_already_in_progress");
        } else {
            logServerEvent(500, "joinChat start");
            this.chatProvider = new ChatProviderImpl(this.sdk, this.liveSession);
            // The provider joins components before its join finishes, so connection events reach
            // it during the join.
            this.components.add(this.chatProvider);
            // The leave hook lets the chat provider remove itself from this object through
            // resetChatProvider.
            this.chatProvider.setSession(new ChatProviderImpl.ChatSession() {
                @Override
                public void leave() {
                    SessionCoreImpl.this.resetChatProvider();
                }
            });
            this.chatProvider.joinChat(listener, new Callback<Void>() {
                public void onCompleted(Void aVoid) {
                    callback.onCompleted(SessionCoreImpl.this.chatProvider);
                    SessionCoreImpl.this.logServerEvent(500, "joinChat completed");
                }

                // A failed join resets the chat provider so that a retry is possible, and the
                // callback is told of the failure.
                @Override
                public void onFailed(MeetError meetError) {
                    SessionCoreImpl.this.resetChatProvider();
                    callback.onFailed(meetError);
                    SessionCoreImpl.this.logServerEvent(200, "joinChat failed");
                }
            });
        }
    }

    /**
     * Same shape as setPresenterTo, but it calls the session's muteParticipant. The outcome is
     * likewise discarded.
     */
    public void setHostTo(Participant participant) {
        postServerLog(TAG, "setHostTo participant=" + participant);
        this.liveSession.muteParticipant(participant, new com.belrazo.binder.service.Callback<Boolean>() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onCompleted(Boolean isCompleted) {
            }
        });
    }

    /**
     * Reports the lock state as the session's isHost flag, the same value isLocked returns.
     */
    @Override
    public void onLockChanged() {
        if (this.sessionListener != null) {
            this.sessionListener.onLockChanged(this.liveSession.isHost());
        }
    }

    /**
     * Maps a raw status to MeetSdk's three states: STOPPED gives None, STARTED or RESUMED gives
     * Started, and PAUSED gives Paused. Any value that fromValue maps elsewhere also gives None.
     * Example: the value of RESUMED becomes Started.
     */
    private MeetSdk.RecordingState toRecordingState(int state) {
        if (MeetSessionApi.RecordingState.fromValue(state) == MeetSessionApi.RecordingState.STOPPED) {
            return MeetSdk.RecordingState.None;
        }
        if (MeetSessionApi.RecordingState.fromValue(state) == MeetSessionApi.RecordingState.RESUMED || MeetSessionApi.RecordingState.fromValue(state) == MeetSessionApi.RecordingState.STARTED) {
            return MeetSdk.RecordingState.Started;
        }
        if (MeetSessionApi.RecordingState.fromValue(state) == MeetSessionApi.RecordingState.PAUSED) {
            return MeetSdk.RecordingState.Paused;
        }
        return MeetSdk.RecordingState.None;
    }

    /**
     * Joins VoIP audio with the same guards as joinChat, failing with 1026 when an audio provider
     * already exists. The provider is created, added to components and given the SDK and session.
     * Only then are its end and roster listeners set and joinVoip called.
     */
    public void joinAudioWithVoip(boolean isMuted, final Roster.RosterListener listener, final Callback<Roster> callback) throws Exception {
        postServerLog("MxSessionCoreImpl", "joinAudioWithVoip isMuted=" + isMuted);
        MeetSessionManager.ensureMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!this.sessionValid) {
            callback.onFailed(MeetErrorImpl.fromCode(259));
            Log.e(TAG, "Join audio with voip failed because of invalid session");
        } else if (this.audioProvider != null) {
            callback.onFailed(MeetErrorImpl.fromCode(1026));
        } else {
            logServerEvent(500, "joinAudioWithVoip start");
            this.audioProvider = new AudioProviderImpl(this.context);
            this.components.add(this.audioProvider);
            this.audioProvider.initWith(this.sdk, this.liveSession);
            this.audioProvider.setEndListener(new AudioProvider.AudioEndListener() {
                @Override
                public void onAudioEnded(Roster roster) {
                    SessionCoreImpl.this.postServerLog(SessionCoreImpl.TAG, "onVoipLeft");
                    SessionCoreImpl.this.resetAudioProvider();
                    // resetAudioProvider has already nulled audioProvider at this point.
                    // onParticipantUpdated on the local user therefore sets that user's audio
                    // status to null before sessionListener hears of it.
                    SessionCoreImpl.this.onParticipantUpdated(SessionCoreImpl.this.getMyself());
                }
            });
            this.audioProvider.setRosterListener(new AudioProvider.RosterListener() {
                @Override
                public void onRostersUpdated(List<AudioRoster> rosters) {
                    // Both roster handlers stop when the session or the provider is gone, since
                    // cleanup or resetAudioProvider can run while roster events are still
                    // arriving.
                    if (SessionCoreImpl.this.liveSession == null) {
                        return;
                    }
                    for (AudioRoster roster : rosters) {
                        Participant.VideoStatus status = Participant.VideoStatus.Unmute;
                        if (roster.isMuted) {
                            status = Participant.VideoStatus.Mute;
                        }
                        if (SessionCoreImpl.this.audioProvider == null) {
                            return;
                        }
                        // Participants are found by rosterId, and onParticipantUpdated then reads
                        // the audio status from the provider. The log line for a miss shows the
                        // ssrc rather than the rosterId.
                        AudioComponentEntity audioStatus = (AudioComponentEntity) SessionCoreImpl.this.liveSession.getParticipantByUserId(roster.rosterId);
                        if (audioStatus != null) {
                            SessionCoreImpl.this.onParticipantUpdated(audioStatus);
                            SessionCoreImpl.this.postServerLog("MxSessionCoreImpl", "onVoipRostersUpdated roster=" + audioStatus);
                        } else {
                            SessionCoreImpl.this.postServerLog("MxSessionCoreImpl", "onVoipRostersUpdated: cannot find the user by " + roster.ssrc);
                        }
                    }
                }

                @Override
                public void onRostersLeft(List<AudioRoster> rosters) {
                    AudioComponentEntity audioStatus;
                    SessionCoreImpl.this.postServerLog("MxSessionCoreImpl", "onVoipRostersLeft roster=");
                    if (SessionCoreImpl.this.liveSession == null) {
                        return;
                    }
                    for (AudioRoster roster : rosters) {
                        Log.d(SessionCoreImpl.TAG, "mAudioProvider==" + SessionCoreImpl.this.audioProvider);
                        if (SessionCoreImpl.this.audioProvider == null) {
                            return;
                        }
                        // A roster whose ssrc matches the provider's own belongs to the local user
                        // and is handled through the presenter entity. Other rosters are looked up
                        // by ssrc.
                        if (SessionCoreImpl.this.audioProvider.getSsrc().longValue() == roster.ssrc) {
                            audioStatus = (AudioComponentEntity) SessionCoreImpl.this.liveSession.getPresenter();
                            audioStatus.setAudioComponentStatus(null);
                        } else {
                            audioStatus = (AudioComponentEntity) SessionCoreImpl.this.liveSession.getParticipantById(roster.ssrc);
                        }
                        if (audioStatus != null) {
                            SessionCoreImpl.this.onParticipantUpdated(audioStatus);
                            SessionCoreImpl.this.postServerLog("MxSessionCoreImpl", "onVoipRostersLeft roster=" + audioStatus);
                        }
                    }
                }
            });
            AudioProvider.JoinConfig config = new AudioProvider.JoinConfig();
            config.muted = isMuted;
            this.audioProvider.joinVoip(config, listener, new Callback<Void>() {
                public void onCompleted(Void aVoid) {
                    // On success the local user's entity is refreshed first, so listeners see the
                    // new audio status. The provider is then handed back as the Roster.
                    if (SessionCoreImpl.this.liveSession != null) {
                        AudioComponentEntity presenter = (AudioComponentEntity) SessionCoreImpl.this.liveSession.getPresenter();
                        SessionCoreImpl.this.onParticipantUpdated(presenter);
                    }
                    callback.onCompleted(SessionCoreImpl.this.audioProvider);
                    SessionCoreImpl.this.logServerEvent(500, "Join audio with voip successfully");
                }

                @Override
                public void onFailed(MeetError meetError) {
                    // A failure resets the provider, so a later join is not refused with 1026.
                    SessionCoreImpl.this.resetAudioProvider();
                    callback.onFailed(meetError);
                    SessionCoreImpl.this.logServerEvent(200, "Join audio failed and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                }
            });
        }
    }

    /**
     * Forwards the departure to sessionListener without touching audio status.
     */
    @Override
    public void onParticipantLeft(Participant participant) {
        postServerLog(TAG, "onRosterLeft participant=" + participant);
        if (this.sessionListener != null) {
            this.sessionListener.onParticipantLeft(this, participant);
        }
    }

    /**
     * Passes the callback to the session's endMeet. With no session nothing happens and the
     * callback is never called.
     */
    public void stopRecordingCallback(com.belrazo.binder.service.Callback<Void> callback) {
        if (this.liveSession != null) {
            this.liveSession.endMeet(callback);
        }
    }

    /**
     * Tells sessionListener onMediaStarted for the given kind only when this object holds no
     * provider for it. Example: a Video event while videoProvider is null reaches the listener,
     * but with a video provider present it is dropped.
     */
    @Override
    public void onRoleRemoved(MeetSdk.MediaType mediaType) {
        boolean d = false;
        switch (mediaType) {
            case Audio:
                if (this.audioProvider == null) {
                    d = true;
                    break;
                }
                break;
            case Video:
                if (this.videoProvider == null) {
                    d = true;
                    break;
                }
                break;
            case ScreenShare:
                if (this.screenShareProvider == null) {
                    d = true;
                    break;
                }
                break;
            case FilePresenting:
                if (this.filePresentingProvider == null) {
                    d = true;
                    break;
                }
                break;
            case Chat:
                if (this.chatProvider == null) {
                    d = true;
                    break;
                }
                break;
        }
        if (this.sessionListener != null && d) {
            this.sessionListener.onMediaStarted(this, mediaType);
        }
    }

    /**
     * Same pattern as joinAudioWithVoip, for video. It fails with 1282 if a video provider exists.
     * The stop listener resets the provider, and a failed join resets it too so a retry can create
     * a new one.
     */
    public void joinVideo(Meeting.MeetingListener listener, final Callback<VideoProvider> callback) throws Exception {
        postServerLog("MxSessionCoreImpl", "joinAudioWithVoip mSessionValid=" + this.sessionValid);
        MeetSessionManager.ensureMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!this.sessionValid) {
            callback.onFailed(MeetErrorImpl.fromCode(259));
            Log.e(TAG, "Join video failed because of invalid session");
        } else if (this.videoProvider != null) {
            callback.onFailed(MeetErrorImpl.fromCode(1282));
        } else {
            logServerEvent(500, "joinVideo start");
            this.videoProvider = new MeetVideoProvider(this.context);
            this.components.add(this.videoProvider);
            this.videoProvider.init(this.sdk, this.liveSession);
            this.videoProvider.setStateListener(new VideoProvider.StateListener() {
                @Override
                public void onVideoStopped(VideoProvider provider) {
                    SessionCoreImpl.this.postServerLog(SessionCoreImpl.TAG, "onVideoLeft");
                    SessionCoreImpl.this.resetVideoProvider();
                }
            });
            this.videoProvider.join(listener, new Callback<Void>() {
                public void onCompleted(Void aVoid) {
                    callback.onCompleted(SessionCoreImpl.this.videoProvider);
                    SessionCoreImpl.this.logServerEvent(500, "joinVideo successfully");
                }

                @Override
                public void onFailed(MeetError meetError) {
                    SessionCoreImpl.this.resetVideoProvider();
                    callback.onFailed(meetError);
                    SessionCoreImpl.this.logServerEvent(200, "Failed to joinVideo and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                }
            });
        }
    }

    /**
     * Starts a screen share, passing screenShareData to the provider, and fails with 514 when a
     * screen share provider already exists. Monitoring starts before the share request. A stop or
     * a failure goes through resetScreenShareProvider.
     */
    public void startScreenShare(Object screenShareData, ChatPanel.ChatPanelListener listener, final Callback<ChatPanel> callback) throws Exception {
        postServerLog("MxSessionCoreImpl", "startScreenShare mSessionValid=" + this.sessionValid);
        MeetSessionManager.ensureMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while start component!");
        } else if (!this.sessionValid) {
            callback.onFailed(MeetErrorImpl.fromCode(259));
            Log.e(TAG, "Start screen share failed because of invalid session");
        } else if (this.screenShareProvider != null) {
            callback.onFailed(MeetErrorImpl.fromCode(514));
        } else {
            postServerLog(TAG, "startScreenShare create Provider");
            this.screenShareProvider = new ScreenShareProviderImpl(this.context, this.sdk, this.liveSession);
            this.components.add(this.screenShareProvider);
            this.screenShareProvider.setStopListener(new ScreenShareProvider.StopListener() {
                @Override
                public void onDone() {
                    Log.w(SessionCoreImpl.TAG, "onScreenShareStopped");
                    SessionCoreImpl.this.postServerLog(SessionCoreImpl.TAG, "onScreenShareStopped");
                    SessionCoreImpl.this.resetScreenShareProvider();
                }
            });
            this.screenShareProvider.startMonitoring();
            this.screenShareProvider.startScreenShare(screenShareData, listener, new Callback<Void>() {
                public void onCompleted(Void aVoid) {
                    callback.onCompleted(SessionCoreImpl.this.screenShareProvider);
                    SessionCoreImpl.this.postServerLog(SessionCoreImpl.TAG, "Start screen share successfully");
                    Log.i(SessionCoreImpl.TAG, "StartScreenShare successfully");
                }

                @Override
                public void onFailed(MeetError meetError) {
                    SessionCoreImpl.this.resetScreenShareProvider();
                    callback.onFailed(meetError);
                    SessionCoreImpl.this.postServerLog(SessionCoreImpl.TAG, "Failed to start screen share and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                    Log.e(SessionCoreImpl.TAG, "Failed to start screen share and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                }
            });
        }
    }

    /**
     * Joins an existing screen share rather than starting one. Setup, the 514 guard and teardown
     * match startScreenShare, with the provider's joinScreenShare called instead.
     */
    public void joinScreenShare(ChatPanel.ChatPanelListener listener, final Callback<ChatPanel> callback) throws Exception {
        postServerLog("MxSessionCoreImpl", "joinScreenShare mSessionValid=" + this.sessionValid);
        MeetSessionManager.ensureMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        } else if (!this.sessionValid) {
            callback.onFailed(MeetErrorImpl.fromCode(259));
            Log.e(TAG, "Join screen share failed because of invalid session");
        } else if (this.screenShareProvider != null) {
            callback.onFailed(MeetErrorImpl.fromCode(514));
        } else {
            postServerLog(TAG, "joinScreenShare create Provider");
            this.screenShareProvider = new ScreenShareProviderImpl(this.context, this.sdk, this.liveSession);
            this.components.add(this.screenShareProvider);
            this.screenShareProvider.setStopListener(new ScreenShareProvider.StopListener() {
                @Override
                public void onDone() {
                    Log.w(SessionCoreImpl.TAG, "onScreenShareStopped");
                    SessionCoreImpl.this.postServerLog(SessionCoreImpl.TAG, "onScreenShareStopped");
                    SessionCoreImpl.this.resetScreenShareProvider();
                }
            });
            this.screenShareProvider.startMonitoring();
            this.screenShareProvider.joinScreenShare(listener, new Callback<Void>() {
                public void onCompleted(Void aVoid) {
                    callback.onCompleted(SessionCoreImpl.this.screenShareProvider);
                    SessionCoreImpl.this.postServerLog(SessionCoreImpl.TAG, "Join screen share successfully");
                    Log.i(SessionCoreImpl.TAG, "JoinScreenShare successfully");
                }

                @Override
                public void onFailed(MeetError meetError) {
                    SessionCoreImpl.this.resetScreenShareProvider();
                    callback.onFailed(meetError);
                    SessionCoreImpl.this.postServerLog(SessionCoreImpl.TAG, "Failed to join screen share and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                    Log.e(SessionCoreImpl.TAG, "Failed to join screen share and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                }
            });
        }
    }

    /**
     * Joins file presenting and fails with 769 when a provider already exists. The provider runs
     * init before joinSharing, and its release listener or a failed join resets it.
     */
    public void joinFilePresenting(DocumentViewer.DocumentViewerListener listener, final Callback<DocumentViewer> callback) throws Exception {
        postServerLog("MxSessionCoreImpl", "joinFilePresenting mSessionValid=" + this.sessionValid);
        MeetSessionManager.ensureMainThread();
        Log.i(TAG, "joinFilePresenting listener=" + listener);
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        } else if (!this.sessionValid) {
            callback.onFailed(MeetErrorImpl.fromCode(259));
            Log.e(TAG, "Join file presenting failed because of invalid session");
        } else if (this.filePresentingProvider != null) {
            callback.onFailed(MeetErrorImpl.fromCode(769));
        } else {
            this.filePresentingProvider = new FilePresentingProviderImpl(this.context, this.sdk, this.liveSession);
            this.components.add(this.filePresentingProvider);
            this.filePresentingProvider.setReleaseListener(new ChatComponent.ReleaseListener() {
                @Override
                public void onDone() {
                    Log.w(SessionCoreImpl.TAG, "onFilePresentingStopped");
                    SessionCoreImpl.this.resetFilePresentingProvider();
                }
            });
            this.filePresentingProvider.init();
            this.filePresentingProvider.joinSharing(listener, new Callback<Void>() {
                public void onCompleted(Void aVoid) {
                    callback.onCompleted(SessionCoreImpl.this.filePresentingProvider);
                    Log.i(SessionCoreImpl.TAG, "JoinFilePresenting successfully");
                    SessionCoreImpl.this.postServerLog(SessionCoreImpl.TAG, "JoinFilePresenting successfully");
                }

                @Override
                public void onFailed(MeetError meetError) {
                    SessionCoreImpl.this.resetFilePresentingProvider();
                    callback.onFailed(meetError);
                    SessionCoreImpl.this.postServerLog(SessionCoreImpl.TAG, "Failed to join File presenting and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                    Log.e(SessionCoreImpl.TAG, "Failed to join File presenting and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                }
            });
        }
    }

    /**
     * Mirror of unmutePeers, using mutePeer and MUTE_V2. On the audio provider path it has the
     * same early completion and the same per-peer failures with a null error.
     */
    public void mutePeers(List<Participant> participantList, final Callback<Void> callback) {
        if (deleteRecord("Mute peers failed because of not in main thread", callback)) {
            return;
        }
        if (!this.sessionValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(259));
            }
            Log.e(TAG, "Mute peers failed because of invalid session");
        } else if (participantList == null || participantList.size() == 0) {
            Log.e(TAG, "Mute peers failed because of participant list is empty");
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(2));
            }
        } else if (this.audioProvider != null) {
            Log.d(TAG, "mutePeers going through Audio Server");
            for (Participant p : participantList) {
                postServerLog(TAG, "mutePeers going through Audio Server p=" + p);
                this.audioProvider.mutePeer(p.getParticipantId(), new Callback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean isCompleted) {
                    }

                    @Override
                    public void onFailed(MeetError meetError) {
                        if (callback != null) {
                            callback.onFailed(null);
                        }
                    }
                });
            }
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            Log.i(TAG, "mutePeers: send mute request to biz.");
            SdkRequest sdkReq = new SdkRequest("MUTE_V2");
            sdkReq.setObjectId(this.liveSession.getPasscode());
            sdkReq.setRequestId(UUID.randomUUID().toString());
            List<String> ids = new ArrayList<>();
            for (Participant p2 : participantList) {
                AudioComponentEntity status = (AudioComponentEntity) p2;
                ids.add(status.getId());
            }
            sdkReq.putData("roster_ids", ids);
            this.sdk.sendRequest(sdkReq, new BinderSdkApi.ItemCallback() {
                @Override
                public void onItem(SdkResponse sdkResp, String response) {
                    if (sdkResp.isSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        } else {
                            Log.i(SessionCoreImpl.TAG, "Mute peers successfully");
                        }
                    } else if (sdkResp.isFinished()) {
                        if (callback != null) {
                            callback.onFailed(MeetErrorImpl.create(sdkResp.getErrorCode(), sdkResp.getErrorDescription()));
                        } else {
                            Log.e(SessionCoreImpl.TAG, "Failed to mute peers and error code is" + sdkResp.getErrorCode() + ", error message is " + sdkResp.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends SET_RECORDING_STATE for this session's passcode, with the state's integer value and a
     * fresh request id. All four recording actions end here.
     */
    private void setRecordingState(MeetSessionApi.RecordingState state, final Callback<Void> callback) {
        SdkRequest sdkReq = new SdkRequest("SET_RECORDING_STATE");
        sdkReq.setObjectId(this.liveSession.getPasscode());
        sdkReq.setRequestId(UUID.randomUUID().toString());
        sdkReq.putData("state", Integer.valueOf(state.getValue()));
        this.sdk.sendRequest(sdkReq, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResp, String response) {
                if (sdkResp.isSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (sdkResp.isFinished()) {
                    SessionCoreImpl.this.postServerLog("MxSessionCoreImpl", "setRecordingState failed with response=" + sdkResp);
                    Log.e(SessionCoreImpl.TAG, "Failed to set recording status and error code is " + sdkResp.getErrorCode() + ", error message is " + sdkResp.getErrorDescription());
                    if (callback != null) {
                        // The server's error code is replaced by 1795 while its description is
                        // kept, so every failed recording change reaches callers as 1795.
                        callback.onFailed(MeetErrorImpl.create(1795, sdkResp.getErrorDescription()));
                    } else {
                        Log.e(SessionCoreImpl.TAG, "setRecordingState failed. response=" + sdkResp);
                    }
                }
            }
        });
    }

    /**
     * Runs the same guards as quitSession, then endSession. The providers are not shut down first.
     */
    public void forceEndSession(final Callback<Void> callback) {
        if (deleteRecord("forceEndSession failed because of not in main thread", callback)) {
            return;
        }
        postServerLog("MxSessionCoreImpl", "forceEndSession mSessionValid=" + this.sessionValid);
        if (!this.sessionValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(259));
            }
            Log.e(TAG, "Force end session failed because of invalid session");
            return;
        }
        Log.i(TAG, "forceEndSession start");
        endSession(callback);
    }

    public void setRecordingListener(MeetSessionApi.SessionEndListener listener) {
        this.recordingListener = listener;
    }

    public void setPresenterListener(MeetSessionApi.MeetStateListener presenterListener) {
        this.presenterListener = presenterListener;
    }

    public void setSessionStateListener(MeetSessionApi.RecordingListener listener) {
        this.sessionStateListener = listener;
    }

    /**
     * Passes the elapsed seconds to sessionStateListener as recording progress.
     */
    @Override
    public void onTimeUpdated(long timeInSeconds) {
        postServerLog(TAG, "onSessionTimeElapsed timeInSeconds=" + timeInSeconds);
        if (this.sessionStateListener != null) {
            this.sessionStateListener.onRecordingProgress(this, timeInSeconds);
        }
    }

    /**
     * Meeting-end event from the session. It is ignored once quitSession or endSession has set
     * isLeaving, since those report the end through notifyEnded. Otherwise sessionListener gets
     * onSessionResumed and recordingListener gets onSessionEnded.
     */
    @Override
    public void onMeetEnded() {
        Log.w(TAG, "onSessionEnded");
        postServerLog(TAG, "onSessionEnded ");
        if (!this.isLeaving) {
            if (this.sessionListener != null) {
                this.sessionListener.onSessionResumed(this);
            }
            if (this.recordingListener != null) {
                this.recordingListener.onSessionEnded();
            }
        }
    }

    /**
     * Completes the parked join callback with the event's string and then clears it, so only the
     * first message after a join reaches it. A message that arrives before the join completes
     * finds no callback and is dropped.
     */
    @Override
    public void onMessageReceived(String result) {
        if (this.startCallback != null) {
            this.startCallback.onCompleted(result);
            this.startCallback = null;
        }
    }

    /**
     * Converts the raw recording status through toRecordingState before sessionListener sees it.
     */
    @Override
    public void onStatusChanged(int status) {
        postServerLog(TAG, "onSessionRecordStateChanged state=" + status);
        if (this.sessionListener != null) {
            this.sessionListener.onRecordingStateChanged(this, toRecordingState(status));
        }
    }

    /**
     * Called from the VoIP listeners here as well as by the session. It stamps the audio status,
     * then forwards the participant.
     */
    @Override
    public void onParticipantUpdated(Participant participant) {
        logServerEvent(500, "onRosterUpdate participant=" + participant);
        Log.d(TAG, "onRosterUpdate participant=" + participant);
        if (participant != null) {
            updateVoipStatus((AudioComponentEntity) participant);
        }
        if (this.sessionListener != null) {
            this.sessionListener.onParticipantUpdated(this, participant);
        }
    }

    /**
     * Writes the audio status into the entity itself. When audio is joined, the status is the VoIP
     * provider's view of the participant id; otherwise it is null. Example: after
     * resetAudioProvider, every later update clears the status to null.
     */
    private void updateVoipStatus(AudioComponentEntity roster) {
        Log.d(TAG, "updateVoipStatusFromComponent according to mAudioProvider=" + this.audioProvider);
        if (this.audioProvider != null) {
            Participant.VideoStatus newStatus = this.audioProvider.getAudioStatus(roster.getParticipantId());
            postServerLog(TAG, "updateVoipStatusFromComponent newStatus=" + newStatus);
            roster.setAudioComponentStatus(newStatus);
            return;
        }
        roster.setAudioComponentStatus(null);
    }

    /**
     * All server logging goes through the session's setPasscode with tag and message. After
     * cleanup the entry is lost and only a local error is written.
     */
    public void postServerLog(String tag, String message) {
        if (this.liveSession != null) {
            this.liveSession.setPasscode(tag, message);
        } else {
            Log.e(TAG, "postServerLog fail to post server log because of mLiveSessionInteractor is null!");
        }
    }

    /**
     * With no session the handler is never called.
     */
    public void getRecordingUrl(ResultHandler handler) {
        if (this.liveSession != null) {
            this.liveSession.getRecordingUrl(handler);
        }
    }

    /**
     * Passes every list and the message to the session's invite and converts its error into a
     * MeetError. With no session the callback is never called.
     */
    public void inviteToMeet(List<String> phoneNums, List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> gids, Map<String, List<String>> crossOrgUniqueIds, String msg, final Callback<Void> callback) {
        if (this.liveSession != null) {
            this.liveSession.inviteToMeet(phoneNums, emails, userIds, uniqueIds, gids, crossOrgUniqueIds, msg, new com.belrazo.binder.service.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                    }
                }
            });
        }
    }

    /**
     * Hands the callback to the session's startVideo. Nothing happens with no session.
     */
    public void setOnSessionRequest(com.belrazo.binder.service.Callback<Void> callback) {
        if (this.liveSession != null) {
            this.liveSession.startVideo(callback);
        }
    }

    /**
     * Hands the roster entity to the session's updateMeetInfo. Nothing happens with no session.
     */
    public void setLocalRosterState(AudioComponentEntity roster, com.belrazo.binder.service.Callback<Void> callback) {
        if (this.liveSession != null) {
            this.liveSession.updateMeetInfo(roster, callback);
        }
    }

    /**
     * Calls sessionListener.onMediaStopped without a null check, so it needs a listener set by
     * joinSession and not yet cleared by cleanup.
     */
    @Override
    public void onRoleAdded(MeetSdk.MediaType mediaType) {
        this.sessionListener.onMediaStopped(this, mediaType);
    }

    // Fails the callback with code 5 and returns true when not called on the main thread.
    private boolean deleteRecord(String error, Callback<Void> callback) {
        if (MeetSessionManager.isMainThread()) {
            return false;
        }
        // getParticipants passes a null callback, so in that case only the log line records the
        // failure.
        if (callback != null) {
            callback.onFailed(MeetErrorImpl.fromCode(5));
        }
        Log.e(TAG, error);
        return true;
    }

    /**
     * Always posts the message to the server log, then mirrors it locally at a level chosen by
     * log_level: 200 error, 300 warning, 400 info, 500 debug. Any other value logs nothing
     * locally. Example: logServerEvent(200, "joinChat failed") posts the message and writes it
     * with Log.e.
     */
    private void logServerEvent(int log_level, String message) {
        postServerLog(TAG, message);
        switch (log_level) {
            case 200:
                Log.e(TAG, message);
                return;
            case 300:
                Log.w(TAG, message);
                return;
            case 400:
                Log.i(TAG, message);
                return;
            case 500:
                Log.d(TAG, message);
                return;
            default:
                return;
        }
    }
}
