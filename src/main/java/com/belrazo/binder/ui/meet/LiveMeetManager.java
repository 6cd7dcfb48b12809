package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.core.ApprovalStatus;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.KeyValue;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.call.CallStarter;
import com.belrazo.binder.ui.call.session.CallLauncher;
import com.belrazo.binder.ui.meet.video.main.MainScreenView;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.core.audio.AudioSession;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatManager;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.ChatPanel;
import com.belrazo.meetsdk.DocumentViewer;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.CameraController;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ParticipantEntry;
import com.belrazo.meetsdk.audio.AudioProvider;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.presenting.FilePresentingProviderImpl;
import com.belrazo.meetsdk.screenshare.ScreenShareProviderImpl;
import com.belrazo.meetsdk.session.MeetSessionApi;
import com.belrazo.meetsdk.session.MeetSessionManager;
import com.belrazo.meetsdk.session.SessionCoreImpl;
import com.belrazo.meetsdk.u.MeetVideoProvider;
import com.belrazo.meetsdk.video.VideoProvider;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app's one live meet: starts, joins and leaves it through MeetSessionManager, and answers
 * the meet screens, the call session and the floating window about its state.
 */
public class LiveMeetManager implements MeetSdk.SessionListener {
    private static final String TAG = "LiveMeetManager";
    private static final String PREF_CALL_IN = "meet_call_in";

    private static LiveMeetManager instance;
    private static Application application;
    private static ActionListener<Meet> inviteCallback;
    private static Object sdkDelegate;

    private final CallLauncher callLauncher = new CallLauncher();
    private String meetId;
    private String topic;
    private UserBinder meetBinder;
    private Binder2 binderObject;
    private MeetStartCallback pendingStart;
    private boolean starting;
    private boolean reconnecting;
    private boolean inBackground;
    private boolean outgoingCall;
    private long sessionStartTime;
    private int unreadChatCount;

    private boolean audioOn = true;
    private boolean videoOn;
    private boolean savedAudioOn = true;
    private boolean savedVideoOn;
    private boolean flagsOverridden;
    private boolean voipSaved;

    private boolean videoJoining;
    private boolean webNoteEditing;
    private Page2 sharingPage;
    private MainScreenView videoView;
    private Runnable afterVideoJoined;
    private AudioSession audioRouter;
    private MeetSdk.RecordingState recordingState = MeetSdk.RecordingState.None;
    private List<KeyValue> telephoneNumbers = new ArrayList<>();

    public interface MeetCreateCallback {
        void onMeetStarted(String meetId);

        void onMeetStartFailed(int errorCode, String errorMsg);
    }

    public interface MeetStartCallback {
        void onMeetJoined(String meetId);

        void onMeetJoinFailed(int errorCode, String errorMsg);

        void onWaitingStateChanged(MeetWaitingState state);
    }

    public interface JoinResultCallback {
        void onAudioAutoJoined();

        void onAudioAutoJoinFailed(MeetError error);
    }

    public enum MeetWaitingState {
        WAITING,
        ADMITTED
    }

    private LiveMeetManager() {
    }

    public static synchronized LiveMeetManager getInstance() {
        if (instance == null) {
            instance = new LiveMeetManager();
        }
        return instance;
    }

    public static void initialize(Application app) throws Exception {
        application = app;
        MeetSdk.init(app);
        getInstance();
    }

    public static ActionListener<Meet> getInviteCallback() {
        return inviteCallback;
    }

    public static Object getSdkDelegate() {
        return sdkDelegate;
    }

    public static void logToSession(String message) {
        logToSessionTagged(TAG, message);
    }

    public static void logToSessionTagged(String tag, String message) {
        Log.i(tag, message);
        SessionCoreImpl s = MeetSessionManager.getInstance().getCurrentSession();
        if (s != null) {
            s.postServerLog(tag, message);
        }
    }

    // ---- meet state ----

    public static boolean isMeetStarted() {
        return getInstance().getSession() != null;
    }

    public static boolean isMeetInProgress() {
        LiveMeetManager m = getInstance();
        return m.starting || m.getSession() != null;
    }

    public static boolean isInMeet() {
        return isMeetStarted();
    }

    public static boolean isMeetActive() {
        SessionCoreImpl s = getInstance().getSession();
        return s != null && !s.isEnding();
    }

    public static boolean isMeetSessionActive() {
        return isMeetActive();
    }

    // A meet screen that goes away while the meet runs on (floating window, recreated activity)
    // keeps its session controller until the meet ends.
    public static boolean isCleanupDeferred() {
        return isMeetActive();
    }

    public static boolean isMeetRunning() {
        return isMeetInProgress();
    }

    public static boolean hasActiveMeet() {
        return isMeetInProgress();
    }

    public static boolean hasMeetSession() {
        return isMeetStarted();
    }

    public static boolean isCurrentMeet(String meetKey) {
        String id = getInstance().getMeetId();
        return isMeetInProgress() && !TextUtils.isEmpty(meetKey) && meetKey.equals(id);
    }

    public static boolean hasTelephony() {
        LiveMeetManager m = getInstance();
        AudioComponentEntity me = m.getMyRoster();
        return me != null && me.isInTelephonySession();
    }

    public static boolean getSharingPage() {
        return getInstance().sharingPage != null;
    }

    public static boolean isVideoBusy() {
        LiveMeetManager m = getInstance();
        return m.videoJoining || m.isVideoJoined();
    }

    public static void saveLastCallIn(Context context, String location, String number) {
        context.getSharedPreferences(PREF_CALL_IN, Context.MODE_PRIVATE).edit()
                .putString("location", location).putString("number", number).apply();
    }

    public static String[] getLastCallIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_CALL_IN, Context.MODE_PRIVATE);
        String location = prefs.getString("location", null);
        String number = prefs.getString("number", null);
        if (location == null || number == null) {
            return null;
        }
        return new String[]{location, number};
    }

    /**
     * Asks the server for the meet's recording public-view URL; the answer is only logged.
     */
    public static void fetchMeetRecordingPublicViewUrl(String sessionKey) {
        BinderSdkApi sdk = SdkHolder.getSdk();
        if (TextUtils.isEmpty(sessionKey) || sdk == null) {
            return;
        }
        SdkRequest request = new SdkRequest("GET_MEET_RECORDING_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionKey);
        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                Log.i(TAG, "fetchMeetRecordingPublicViewUrl: success={}", response.isSuccess());
            }
        });
    }

    public SessionCoreImpl getSession() {
        return MeetSessionManager.getInstance().getCurrentSession();
    }

    public boolean isSessionActive() {
        return isMeetActive();
    }

    public boolean isConnected() {
        return getSession() != null && !reconnecting;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public void cancelReconnect() {
        if (reconnecting) {
            reconnecting = false;
            leaveMeetSafely(null);
        }
    }

    public boolean isMeetInBackground() {
        return inBackground;
    }

    public boolean isJoinNotificationEnabled() {
        return isMeetInProgress() && !inBackground;
    }

    public String getMeetId() {
        if (meetId == null && getSession() != null) {
            meetId = getSession().getSessionKey();
        }
        return meetId;
    }

    public String getSessionKey() {
        SessionCoreImpl s = getSession();
        return s != null ? s.getSessionKey() : meetId;
    }

    public String getTopic() {
        return topic;
    }

    public String getMeetName() {
        UserBinder b = getMeetBinderEntity();
        return b != null ? b.getName() : topic;
    }

    public String getMeetPin() {
        return getMeetId();
    }

    public String getMeetUrl() {
        UserBinder b = getMeetBinderEntity();
        return b != null ? b.getMeetUrl() : null;
    }

    public String getFolderName() {
        return getMeetName();
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    private UserBinder getMeetBinderEntity() {
        SessionCoreImpl s = getSession();
        if (s != null && s.getBinder() != null) {
            meetBinder = s.getBinder();
        }
        return meetBinder;
    }

    public String getBinderId() {
        UserBinder b = getMeetBinderEntity();
        return b != null ? b.getBoardId() : null;
    }

    public Binder2 getBinderObject() {
        String binderId = getBinderId();
        if (binderId == null) {
            return null;
        }
        if (binderObject == null || !binderId.equals(binderObject.getId())) {
            binderObject = new Binder2();
            binderObject.setObjectId(binderId);
        }
        return binderObject;
    }

    public Binder2 getMeetBinder() {
        return getBinderObject();
    }

    public UserBinder getMeetInfo() {
        return getMeetBinderEntity();
    }

    public int getMeetStatus() {
        SessionCoreImpl s = getSession();
        if (s == null || meetId == null) {
            return 0;
        }
        return s.isEnding() ? 2 : 1;
    }

    public void fetchMeet(final com.belrazo.binder.service.Callback<Meet> callback) {
        UserBinder b = getMeetBinderEntity();
        if (b != null) {
            callback.onCompleted(new MeetImpl(b));
            return;
        }
        InteractorFactory.getInstance().makeUserBindersInteractor().getInviteeByEmail(getMeetId(), new com.belrazo.binder.service.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                meetBinder = binder;
                callback.onCompleted(binder != null ? new MeetImpl(binder) : null);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    public void retrieveMeetBinder(String sessionKey, boolean fromServer, final com.belrazo.binder.service.Callback<UserBinder> callback) {
        if (!fromServer && sessionKey != null && sessionKey.equals(getMeetId()) && getMeetBinderEntity() != null) {
            callback.onCompleted(meetBinder);
            return;
        }
        InteractorFactory.getInstance().makeUserBindersInteractor().getInviteeByEmail(sessionKey, callback);
    }

    // ---- roles and participants ----

    public AudioComponentEntity getMyRoster() {
        SessionCoreImpl s = getSession();
        return s != null ? (AudioComponentEntity) s.getMyself() : null;
    }

    public Participant getMyself() {
        SessionCoreImpl s = getSession();
        return s != null ? s.getMyself() : null;
    }

    public List<Participant> getParticipants() {
        SessionCoreImpl s = getSession();
        if (s == null) {
            return Collections.emptyList();
        }
        List<Participant> list = s.getParticipants();
        return list != null ? list : Collections.<Participant>emptyList();
    }

    public List<Participant> getRosterList() {
        return getParticipants();
    }

    public List<Participant> getRoster() {
        return getParticipants();
    }

    public List<Participant> getRosters() {
        return getParticipants();
    }

    public int getAttendeeCount() {
        return getParticipants().size();
    }

    /** The value of the meet board's tag of that name (a restriction the meet is tagged with). */
    public String getRosterIdByName(String name, String defaultValue) {
        Binder2 board = getMeetBinder();
        if (board != null) {
            for (com.belrazo.binder.model.entity.KeyValue2 tag : board.getTags()) {
                if (name != null && name.equals(tag.getName())) {
                    return tag.getValue();
                }
            }
        }
        return defaultValue;
    }

    public boolean isHost() {
        AudioComponentEntity me = getMyRoster();
        return me != null && me.isHost();
    }

    public boolean isLocalHost() {
        return isHost();
    }

    public boolean isPresenter() {
        AudioComponentEntity me = getMyRoster();
        return me != null && me.isPresenter();
    }

    public boolean isAttendee() {
        return !isHost() && !isPresenter();
    }

    public boolean isOrganizer() {
        UserBinder b = getMeetBinderEntity();
        return b != null && b.isOwner();
    }

    public boolean isRoomLocked() {
        SessionCoreImpl s = getSession();
        return s != null && s.isLocked();
    }

    public boolean isViewOnlyMode() {
        return isAttendee();
    }

    public boolean isChatEnabled() {
        return getSession() != null;
    }

    public boolean isChatAllowed() {
        return isChatEnabled() && !isRoomLocked();
    }

    public void makeHost(Participant participant) {
        SessionCoreImpl s = getSession();
        if (s != null) {
            s.setHostTo(participant);
        }
    }

    public void makePresenter(Participant participant) {
        SessionCoreImpl s = getSession();
        if (s != null) {
            s.setPresenterTo(participant);
        }
    }

    public void removeParticipant(Participant participant, final ApiCallback<Void> callback) {
        SdkRequest request = new SdkRequest("REMOVE_ROSTER");
        request.putData("roster_id", participant.getParticipantId());
        sendMeetRequest(request, new com.belrazo.binder.service.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    public void muteParticipants(List<Participant> participants, Callback<Void> callback) {
        SessionCoreImpl s = getSession();
        if (s == null) {
            failNoSession(callback);
            return;
        }
        s.mutePeers(participants, callback);
    }

    public void unmuteParticipants(List<Participant> participants, Callback<Void> callback) {
        SessionCoreImpl s = getSession();
        if (s == null) {
            failNoSession(callback);
            return;
        }
        s.unmutePeers(participants, callback);
    }

    public void muteAll(Callback<Void> callback) {
        SessionCoreImpl s = getSession();
        if (s == null) {
            failNoSession(callback);
            return;
        }
        s.muteAllPeers(callback);
    }

    public void reloadParticipants(Callback<Void> callback) {
        if (callback != null) {
            if (getSession() == null) {
                failNoSession(callback);
            } else {
                callback.onCompleted(null);
            }
        }
    }

    public void lockMeet(com.belrazo.binder.service.Callback<Void> callback) {
        setRoomLocked(true, callback);
    }

    public void unlockMeet(com.belrazo.binder.service.Callback<Void> callback) {
        setRoomLocked(false, callback);
    }

    private void setRoomLocked(boolean locked, final com.belrazo.binder.service.Callback<Void> callback) {
        SdkRequest request = new SdkRequest(locked ? "MEET_LOCK" : "MEET_UNLOCK");
        sendMeetRequest(request, callback);
    }

    private void sendMeetRequest(SdkRequest request, final com.belrazo.binder.service.Callback<Void> callback) {
        BinderSdkApi sdk = SdkHolder.getSdk();
        if (sdk == null || getBinderId() == null) {
            if (callback != null) {
                callback.onError(259, "no meet");
            }
            return;
        }
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(getBinderId());
        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (callback == null) {
                    return;
                }
                if (response.isSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    // ---- invitations ----

    public void invite(InviteesVO invitees, String message, Callback<Void> callback) {
        inviteUsers(invitees, message, callback);
    }

    public void inviteFromVo(InviteesVO invitees, String message, Callback<Void> callback) {
        inviteUsers(invitees, message, callback);
    }

    public void inviteUsers(InviteesVO invitees, String message, final Callback<Void> callback) {
        if (invitees == null) {
            failNoSession(callback);
            return;
        }
        inviteToMeet(invitees.getPhoneNumbers(), invitees.getEmails(), invitees.getUserIds(),
                invitees.getUniqueIds(), invitees.getTeamIds(), invitees.getExtraIds(), message, callback);
    }

    public void inviteParticipants(List<String> phones, List<String> emails, List<String> userIds, List<String> uniqueIds,
                                   List<String> teamIds, Map<String, List<String>> userMap, String message, Callback<Void> callback) {
        inviteToMeet(phones, emails, userIds, uniqueIds, teamIds, userMap, message, callback);
    }

    public void inviteUsersToMeet(List<String> phones, List<String> emails, List<String> userIds, List<String> uniqueIds,
                                  List<String> teamIds, Map<String, List<String>> userMap, String message, Callback<Void> callback) {
        inviteToMeet(phones, emails, userIds, uniqueIds, teamIds, userMap, message, callback);
    }

    public void inviteToMeet(List<String> phones, List<String> emails, List<String> userIds, List<String> uniqueIds,
                             List<String> teamIds, Map<String, List<String>> userMap, String message, final Callback<Void> callback) {
        SessionCoreImpl s = getSession();
        if (s == null) {
            failNoSession(callback);
            return;
        }
        s.inviteToMeet(phones, emails, userIds, uniqueIds, teamIds, userMap, message, callback);
    }

    // ---- start and join ----

    public void setMeetFlagsFor(boolean audioOn, boolean videoOn) {
        this.audioOn = audioOn;
        this.videoOn = videoOn;
        this.flagsOverridden = false;
    }

    public void markFlagsOverridden() {
        savedAudioOn = audioOn;
        savedVideoOn = videoOn;
        flagsOverridden = true;
        audioOn = false;
        videoOn = false;
    }

    public void restoreMeetFlags() {
        if (flagsOverridden) {
            audioOn = savedAudioOn;
            videoOn = savedVideoOn;
            flagsOverridden = false;
        }
    }

    public void startMeet(String topic, List<String> invitees, MeetCreateCallback callback) {
        MeetSessionApi.MeetJoinConfig config = new MeetSessionApi.MeetJoinConfig();
        config.topic = topic;
        startSessionWithOptions(config, invitees, false, callback, null);
    }

    public void startMeetWithBinder(UserBinder binder, List<String> invitees, MeetCreateCallback callback) {
        MeetSessionApi.MeetJoinConfig config = new MeetSessionApi.MeetJoinConfig();
        config.topic = binder.getName();
        config.meetBinderId = binder.getBoardId();
        startSessionWithOptions(config, invitees, false, callback, null);
    }

    public void startSessionWithSpeakers(String topic, List<String> invitees, String binderId, boolean autoRecord,
                                         boolean joinAudio, MeetCreateCallback callback) {
        MeetSessionApi.MeetJoinConfig config = new MeetSessionApi.MeetJoinConfig();
        config.topic = topic;
        config.meetBinderId = binderId;
        config.autoRecordEnabled = autoRecord;
        startSessionWithOptions(config, invitees, joinAudio, callback, null);
    }

    public void startScheduledMeet(UserBinder binder, MeetSessionApi.MeetJoinConfig config, MeetCreateCallback callback) {
        startScheduledMeet(binder, config, callback, null);
    }

    /**
     * Loads the meet's binder first; ScheduledMeetListener starts the session once it is online.
     */
    public void startScheduledMeet(UserBinder binder, MeetSessionApi.MeetJoinConfig config,
                                   MeetCreateCallback callback, JoinResultCallback joinCallback) {
        BinderApi binderApi = InteractorFactory.getInstance().makeBinderInteractor();
        binderApi.setBinderListener(new ScheduledMeetListener(this, binderApi, config, binder, callback, joinCallback));
        binderApi.subscribeUserBinder(binder, null);
    }

    /**
     * Starts a new session (or the one config names) and, when joinAudio is set or the audio flag
     * is on, joins its VoIP audio.
     */
    public void startSessionWithOptions(final MeetSessionApi.MeetJoinConfig config, final List<String> invitees,
                                        final boolean joinAudio, final MeetCreateCallback callback,
                                        final JoinResultCallback joinCallback) {
        if (isMeetInProgress()) {
            if (callback != null) {
                callback.onMeetStartFailed(258, "a meet is already in progress");
            }
            return;
        }
        final MeetSessionApi.MeetJoinConfig cfg = config != null ? config : new MeetSessionApi.MeetJoinConfig();
        topic = cfg.topic;
        outgoingCall = true;
        joinSession(cfg, new Callback<SessionCoreImpl>() {
            @Override
            public void onCompleted(SessionCoreImpl result) {
                if (invitees != null && !invitees.isEmpty()) {
                    inviteToMeet(null, null, invitees, null, null, null, null, null);
                }
                if (callback != null) {
                    callback.onMeetStarted(getMeetId());
                }
                if (joinAudio || audioOn) {
                    connectAudio(audioOn, true, joinCallback);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onMeetStartFailed(error.getCode(), error.getMessage());
                }
            }
        });
    }

    public void joinMeet(String meetKey, MeetStartCallback callback, JoinResultCallback joinCallback) {
        joinMeetBySessionKey(meetKey, audioOn, callback, joinCallback);
    }

    public void joinMeetById(String meetKey, MeetStartCallback callback, JoinResultCallback joinCallback) {
        joinMeetBySessionKey(meetKey, audioOn, callback, joinCallback);
    }

    public void joinMeetBySessionKey(String meetKey, boolean joinAudio, final MeetStartCallback callback,
                                     final JoinResultCallback joinCallback) {
        MeetSessionApi.MeetJoinConfig config = new MeetSessionApi.MeetJoinConfig();
        config.sessionId = meetKey;
        config.meetKey = meetKey;
        join(config, joinAudio, callback, joinCallback);
    }

    public void joinScheduledMeet(UserBinder binder, MeetStartCallback callback) {
        MeetSessionApi.MeetJoinConfig config = new MeetSessionApi.MeetJoinConfig();
        config.sessionId = binder.getMeetSessionKey();
        config.meetKey = binder.getMeetSessionKey();
        config.meetBinder = binder;
        config.scheduledMeet = true;
        meetBinder = binder;
        join(config, audioOn, callback, null);
    }

    /**
     * Joins by session code with a display name, as a guest does from the waiting room.
     */
    public void joinMeetDeprecated(String sessionCode, String displayName, MeetStartCallback callback) {
        joinAnonymousMeet(sessionCode, null, displayName, null, callback);
    }

    public void joinAnonymousMeet(String meetKey, String password, String displayName, String email,
                                  final MeetStartCallback callback) {
        MeetSessionApi.MeetJoinConfig config = new MeetSessionApi.MeetJoinConfig();
        config.sessionId = meetKey;
        config.meetKey = meetKey;
        config.password = password;
        config.displayName = displayName;
        config.email = email;
        if (callback != null) {
            callback.onWaitingStateChanged(MeetWaitingState.WAITING);
        }
        join(config, audioOn, callback, null);
    }

    public void cancelPostJoin() {
        pendingStart = null;
    }

    private void join(final MeetSessionApi.MeetJoinConfig config, final boolean joinAudio,
                      final MeetStartCallback callback, final JoinResultCallback joinCallback) {
        if (isMeetInProgress()) {
            if (callback != null) {
                callback.onMeetJoinFailed(258, "a meet is already in progress");
            }
            return;
        }
        outgoingCall = false;
        pendingStart = callback;
        joinSession(config, new Callback<SessionCoreImpl>() {
            @Override
            public void onCompleted(SessionCoreImpl result) {
                MeetStartCallback cb = pendingStart;
                pendingStart = null;
                if (cb == null) {
                    // canceled while joining
                    leaveMeetSafely(null);
                    return;
                }
                AudioComponentEntity me = getMyRoster();
                if (me != null && me.getWaitingRoomStatus() == ApprovalStatus.pending) {
                    // held in the meet's waiting room: the meet is joined again once the host lets
                    // me in
                    leaveMeetSafely(null);
                    cb.onWaitingStateChanged(MeetWaitingState.WAITING);
                    return;
                }
                cb.onWaitingStateChanged(MeetWaitingState.ADMITTED);
                cb.onMeetJoined(getMeetId());
                if (joinAudio) {
                    connectAudio(audioOn, true, joinCallback);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                MeetStartCallback cb = pendingStart;
                pendingStart = null;
                if (cb != null) {
                    cb.onMeetJoinFailed(error.getCode(), error.getMessage());
                }
            }
        });
    }

    private void joinSession(final MeetSessionApi.MeetJoinConfig config, final Callback<SessionCoreImpl> callback) {
        starting = true;
        Application app = application != null ? application : (Application) BinderSdkController.getAppContext();
        String sessionId = config.sessionId != null ? config.sessionId : UUID.randomUUID().toString();
        final Callback<SessionCoreImpl> joined = new Callback<SessionCoreImpl>() {
                    @Override
                    public void onCompleted(SessionCoreImpl result) {
                        starting = false;
                        meetId = result.getSessionKey();
                        if (result.getBinder() != null) {
                            meetBinder = result.getBinder();
                        }
                        sessionStartTime = System.currentTimeMillis();
                        callback.onCompleted(result);
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        starting = false;
                        callback.onFailed(error);
                    }
                };
        if (SdkHolder.getSdk().getSyncState() == BinderSdkApi.SyncState.ONLINE) {
            MeetSessionManager.getInstance().joinSession(app, sessionId, SdkHolder.getSdk(), config, this, joined);
            return;
        }
        // Signed out (a guest): the session is joined once the client is connected.
        MeetSessionManager.getInstance().joinSessionWhenConnected(app, sessionId, SdkHolder.getSdk(), config, this,
                new Callback<MeetSdk>() {
                    @Override
                    public void onCompleted(MeetSdk result) {
                        joined.onCompleted((SessionCoreImpl) result);
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        joined.onFailed(error);
                    }
                });
    }

    // ---- 1:1 and PBX calls ----

    public void startCall(UserBinder binder, UserImpl peer, CallStarter.CallOptions options, ApiCallback<CallSession> callback) {
        callLauncher.startCall(binder, peer, null, options, callback);
    }

    public void startAudioCall(String topic, UserImpl peer, CallStarter.CallOptions options, ApiCallback<CallSession> callback) {
        callLauncher.startCall(options != null ? options.binder : null, peer, topic, options, callback);
    }

    public void joinCall(Meet meet, ApiCallback<CallSession> callback) {
        callLauncher.startMeetCall(meet, callback);
    }

    public void joinAudioCall(Meet meet, ApiCallback<CallSession> callback) {
        callLauncher.startMeetCall(meet, callback);
    }

    public void joinPBXCall(Call call, ApiCallback<CallSession> callback) {
        ChatClientImpl.getInstance().joinCall(call, callback);
    }

    public boolean isInCall() {
        UserBinder b = getMeetBinderEntity();
        return b != null && b.hasCallFlag();
    }

    public boolean isOutgoingCall() {
        return outgoingCall;
    }

    /**
     * Turns the running call into a meet by clearing the call flag on its binder.
     */
    public void switchCallToMeet(final com.belrazo.binder.service.Callback<Void> callback) {
        UserBinder b = getMeetBinderEntity();
        if (b == null) {
            if (callback != null) {
                callback.onError(259, "no meet");
            }
            return;
        }
        BinderApi binderApi = new BinderServiceImpl(getMeetBinder());
        Map<String, String> settings = new HashMap<>();
        settings.put("API_MXCallFlag", Boolean.FALSE.toString());
        binderApi.createTags(settings, callback);
    }

    public void sendDtmf(char code) {
        SessionCoreImpl s = getSession();
        if (s != null) {
            s.sendDtmfCode(code);
        }
    }

    // ---- leave and end ----

    public void leaveMeetSafely(final Callback<Void> callback) {
        leaveOrEndMeet(false, callback);
    }

    public void disconnect(Callback<Void> callback) {
        leaveOrEndMeet(false, callback);
    }

    public void endMeet(final Callback<Void> callback) {
        SessionCoreImpl s = getSession();
        if (s == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        s.forceEndSession(clearingThen(callback));
    }

    /**
     * The host ends the meet for all when end is set; everyone else only leaves it.
     */
    public void leaveOrEndMeet(boolean end, final Callback<Void> callback) {
        pendingStart = null;
        SessionCoreImpl s = getSession();
        if (s == null) {
            clearSession();
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        Callback<Void> done = clearingThen(callback);
        if (end && isHost()) {
            s.forceEndSession(done);
        } else {
            s.quitSession(done);
        }
    }

    /**
     * The meet is over on either outcome of leaving it; the caller hears how the leave went.
     */
    private Callback<Void> clearingThen(final Callback<Void> callback) {
        return new Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                clearSession();
                meetOver(BinderSdkController.getAppContext());
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                clearSession();
                meetOver(BinderSdkController.getAppContext());
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        };
    }

    private void clearSession() {
        meetId = null;
        topic = null;
        meetBinder = null;
        binderObject = null;
        starting = false;
        reconnecting = false;
        unreadChatCount = 0;
        sharingPage = null;
        videoJoining = false;
        voipSaved = false;
        recordingState = MeetSdk.RecordingState.None;
        telephoneNumbers = new ArrayList<>();
        videoView = null;
        afterVideoJoined = null;
    }

    // ---- audio ----

    public AudioProvider getAudioProvider() {
        SessionCoreImpl s = getSession();
        return s != null ? s.getAudioProvider() : null;
    }

    public AudioSession getAudioSession() {
        return getAudioRouter();
    }

    public AudioProvider getAudioConference() {
        return getAudioProvider();
    }

    public AudioSession getAudioRouter() {
        if (audioRouter == null) {
            audioRouter = new AudioSession(BinderSdkController.getAppContext(), true, true);
        }
        return audioRouter;
    }

    public boolean isMyAudioOn() {
        AudioComponentEntity me = getMyRoster();
        return me != null && me.isInVoipChannel();
    }

    public boolean isAudioSharing() {
        return isMyAudioOn();
    }

    public void setAudioEnabled(boolean enabled) {
        AudioProvider audio = getAudioProvider();
        if (audio == null) {
            return;
        }
        if (enabled) {
            audio.startListening(null);
        } else {
            audio.stopListening(null);
        }
    }

    public void joinAudio(Callback<Void> callback) {
        joinAudioWithVoip(!audioOn, true, callback);
    }

    public void joinAudioWithVoip(boolean muted, boolean speakerOn, final JoinResultCallback callback) {
        connectAudio(!muted, speakerOn, callback);
    }

    private void joinAudioWithVoip(boolean muted, boolean speakerOn, final Callback<Void> callback) {
        connectAudio(!muted, speakerOn, new JoinResultCallback() {
            @Override
            public void onAudioAutoJoined() {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onAudioAutoJoinFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Passes the active speakers on to the meet screens as audio event 1797.
     */
    private final com.belrazo.meetsdk.Roster.RosterListener speakersListener = new com.belrazo.meetsdk.Roster.RosterListener() {
        @Override
        public void onRosterLoaded(com.belrazo.meetsdk.Roster roster) {
        }

        @Override
        public void onRosterError(com.belrazo.meetsdk.Roster roster, MeetError error) {
        }

        @Override
        public void onRosterChanged(com.belrazo.meetsdk.Roster roster) {
        }

        @Override
        public void onParticipantsChanged(com.belrazo.meetsdk.Roster roster, List<Participant> participants) {
        }

        @Override
        public void onSpeakersChanged(com.belrazo.meetsdk.Roster roster, List<com.belrazo.meetsdk.Roster.Speaker> speakers) {
            MeetEventBus.MeetAudioEvent event = new MeetEventBus.MeetAudioEvent(1797);
            event.setData(speakers);
            MeetEventBus.post(event);
        }
    };

    public void connectAudio(boolean enabled, boolean speakerOn, final JoinResultCallback callback) {
        SessionCoreImpl s = getSession();
        if (s == null) {
            if (callback != null) {
                callback.onAudioAutoJoinFailed(MeetErrorImpl.fromCode(259));
            }
            return;
        }
        try {
            s.joinAudioWithVoip(!enabled, speakersListener, new Callback<com.belrazo.meetsdk.Roster>() {
                @Override
                public void onCompleted(com.belrazo.meetsdk.Roster roster) {
                    if (callback != null) {
                        callback.onAudioAutoJoined();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onAudioAutoJoinFailed(error);
                    }
                }
            });
            AudioSession router = getAudioRouter();
            if (router != null) {
                router.forceSpeakerOn(speakerOn);
            }
        } catch (Exception e) {
            Log.e(TAG, "connectAudio", e);
            if (callback != null) {
                callback.onAudioAutoJoinFailed(MeetErrorImpl.fromCode(259));
            }
        }
    }

    public void leaveAudio(Callback<Void> callback) {
        AudioProvider audio = getAudioProvider();
        if (audio == null) {
            failNoSession(callback);
            return;
        }
        audio.close(callback);
    }

    /**
     * A phone call came in: remember whether VoIP was on, and leave it.
     */
    public void saveAndLeaveVoip() {
        voipSaved = isMyAudioOn();
        if (voipSaved) {
            leaveAudio(null);
        }
    }

    public void restoreVoip() {
        if (voipSaved && getSession() != null) {
            voipSaved = false;
            joinAudioWithVoip(!audioOn, false, (Callback<Void>) null);
        }
    }

    public boolean hasFilesToSave() {
        SessionCoreImpl s = getSession();
        return s != null && s.getFiles() != null && !s.getFiles().isEmpty();
    }

    public List<BoardFile> getSharedFiles() {
        SessionCoreImpl s = getSession();
        return s != null ? s.getFiles() : new ArrayList<BoardFile>();
    }

    // ---- telephony ----

    public List<KeyValue> getTelephoneNumbers() {
        if (telephoneNumbers.isEmpty() && getSession() != null) {
            telephoneNumbers = getSession().getTelephonyCallinNumbers();
        }
        return telephoneNumbers;
    }

    public List<KeyValue> getDialInNumbers() {
        return getTelephoneNumbers();
    }

    public void fetchTelephoneConf(String meetKey, final com.belrazo.binder.service.Callback<List<KeyValue>> callback) {
        SessionCoreImpl s = getSession();
        if (s != null && meetKey != null && meetKey.equals(getMeetId())) {
            telephoneNumbers = s.getTelephonyCallinNumbers();
            callback.onCompleted(telephoneNumbers);
            return;
        }
        List<KeyValue> numbers = new ArrayList<>();
        BinderSdkApi sdk = SdkHolder.getSdk();
        String json = sdk != null ? sdk.getStringValue(meetKey, null, "telephone_conf") : null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONObject(json).optJSONArray("numbers");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject number = array.getJSONObject(i);
                    KeyValue kv = new KeyValue();
                    kv.setEnabled(number.optBoolean("is_default"));
                    kv.setValue(number.optString("location"));
                    kv.setKey(number.getString("number"));
                    numbers.add(kv);
                }
            } catch (JSONException e) {
                callback.onError(2, e.getMessage());
                return;
            }
        }
        callback.onCompleted(numbers);
    }

    // ---- video ----

    public MainScreenView getVideoController() {
        return videoView;
    }

    public MainScreenView getVideoMainView() {
        if (videoView == null && getSession() != null) {
            videoView = new MainScreenView(BinderSdkController.getAppContext());
        }
        return videoView;
    }

    public MeetVideoProvider getVideoComponent() {
        SessionCoreImpl s = getSession();
        return s != null ? s.getVideoProvider() : null;
    }

    public boolean isVideoStarted() {
        return getVideoComponent() != null;
    }

    public boolean isVideoJoined() {
        MeetVideoProvider video = getVideoComponent();
        return video != null && video.isJoined();
    }

    public boolean isVideoJoining() {
        return videoJoining;
    }

    public boolean isMyVideoOn() {
        return videoOn;
    }

    public boolean isReceivingVideo() {
        return isVideoJoined();
    }

    public boolean isPresentingVideoOn() {
        return isVideoJoined() && (isFilePresenting() || isScreenSharing());
    }

    public void joinVideo(final Callback<Void> callback) {
        SessionCoreImpl s = getSession();
        if (s == null) {
            failNoSession(callback);
            return;
        }
        videoJoining = true;
        try {
            s.joinVideo(getVideoMainView(), new Callback<VideoProvider>() {
                @Override
                public void onCompleted(VideoProvider video) {
                    videoJoining = false;
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    videoJoining = false;
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
        } catch (Exception e) {
            videoJoining = false;
            failNoSession(callback);
        }
    }

    public void quitVideo() {
        videoOn = false;
        MeetVideoProvider video = getVideoComponent();
        if (video != null) {
            video.quit(null);
        }
    }

    public void turnOnMyVideo(CameraController.CameraFacing cameraFacing, Callback<Void> callback) {
        openCamera(cameraFacing.getCode(), callback);
    }

    public void turnOnMyVideoByCamera(int cameraId, Callback<Void> callback) {
        openCamera(cameraId, callback);
    }

    /**
     * Turns my camera on; camera is a CameraFacing code (0 back, 1 front).
     */
    public void openCamera(final int camera, final Callback<Void> callback) {
        MeetVideoProvider video = getVideoComponent();
        if (video == null && getSession() != null) {
            // the camera opens in the meet's video, which is joined first: once it is connected
            afterVideoJoined = new Runnable() {
                @Override
                public void run() {
                    openCamera(camera, callback);
                }
            };
            joinVideo(new Callback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    if (isVideoJoined()) {
                        onVideoConnected();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    afterVideoJoined = null;
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
            return;
        }
        if (video == null || video.getCameraController() == null) {
            failNoSession(callback);
            return;
        }
        videoOn = true;
        CameraController.CameraFacing facing = CameraController.CameraFacing.Front;
        for (CameraController.CameraFacing f : CameraController.CameraFacing.values()) {
            if (f.getCode() == camera) {
                facing = f;
            }
        }
        video.getCameraController().selectCamera(facing, callback);
    }

    public void turnOffMyVideo(Callback<Void> callback) {
        videoOn = false;
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public void switchCamera(Callback<Void> callback) {
        MeetVideoProvider video = getVideoComponent();
        if (video == null || video.getCameraController() == null) {
            failNoSession(callback);
            return;
        }
        video.getCameraController().toggleCamera(callback);
    }

    public void onVideoConnected() {
        videoJoining = false;
        Runnable next = afterVideoJoined;
        afterVideoJoined = null;
        if (next != null) {
            next.run();
        }
    }

    public void onVideoDisconnected(MeetError error) {
        videoJoining = false;
        Log.w(TAG, "onVideoDisconnected: {}", error);
    }

    // ---- recording ----

    public MeetSdk.RecordingState getMeetRecordingState() {
        SessionCoreImpl s = getSession();
        return s != null ? s.getRecordingState() : recordingState;
    }

    public MeetSessionApi.RecordingState getRecordingStatus() {
        SessionCoreImpl s = getSession();
        return s != null ? s.getRecordingStatus() : MeetSessionApi.RecordingState.STOPPED;
    }

    public void setRecordingStatus(MeetSessionApi.RecordingState state) {
        SessionCoreImpl s = getSession();
        if (s == null) {
            return;
        }
        switch (state) {
            case STARTED:
                s.startRecording(null);
                break;
            case PAUSED:
                s.pauseRecording(null);
                break;
            case RESUMED:
                s.resumeRecording(null);
                break;
            default:
                s.stopRecording(null);
                break;
        }
    }

    // ---- chat ----

    public ChatProvider getChatProvider() {
        SessionCoreImpl s = getSession();
        return s != null ? s.getChatProvider() : null;
    }

    public void joinChat() {
        SessionCoreImpl s = getSession();
        if (s == null || s.isComponentStarted(MeetSdk.MediaType.Chat)) {
            return;
        }
        try {
            s.joinChat(new ChatProvider.OnChatEventListener() {
                @Override
                public void onChatsAdded(ChatProvider provider, List<ParticipantEntry> chats) {
                    unreadChatCount += chats.size();
                    MeetEventBus.post(new MeetEventBus.MeetChatEvent(2058));
                    postChatEvent(2058, chats);
                }

                @Override
                public void onChatsDeleted(ChatProvider provider, List<ParticipantEntry> chats) {
                    unreadChatCount = Math.max(0, unreadChatCount - chats.size());
                    MeetEventBus.post(new MeetEventBus.MeetChatEvent(2058));
                    postChatEvent(2059, chats);
                }
            }, new Callback<ChatProvider>() {
                @Override
                public void onCompleted(ChatProvider provider) {
                    Log.i(TAG, "joinChat: joined");
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "joinChat: {}", error);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "joinChat", e);
        }
    }

    /**
     * The chat screen hears new messages (2058) and removed ones (2059) with the entries.
     */
    private static void postChatEvent(int code, List<ParticipantEntry> chats) {
        MeetEventBus.MeetPayloadEvent event = new MeetEventBus.MeetPayloadEvent(code);
        event.payload = chats;
        MeetEventBus.post(event);
    }

    public int getUnreadChatCount() {
        return unreadChatCount;
    }

    public void clearUnreadChat() {
        unreadChatCount = 0;
    }

    // ---- sharing ----

    public FilePresentingProviderImpl getFilePresentingProvider() {
        SessionCoreImpl s = getSession();
        return s != null ? s.getChatCallback() : null;
    }

    public ScreenShareProviderImpl getScreenShareProvider() {
        SessionCoreImpl s = getSession();
        return s != null ? s.getScreenShareProvider() : null;
    }

    public ScreenShareProviderImpl getScreenShare() {
        return getScreenShareProvider();
    }

    public ScreenShareProviderImpl getSharingSession() {
        return getScreenShareProvider();
    }

    public boolean isScreenSharing() {
        SessionCoreImpl s = getSession();
        return s != null && s.isComponentStarted(MeetSdk.MediaType.ScreenShare);
    }

    public boolean isScreenShareJoined() {
        ScreenShareProviderImpl p = getScreenShareProvider();
        return p != null && p.isComponentValid();
    }

    public boolean isFilePresenting() {
        SessionCoreImpl s = getSession();
        return s != null && s.isComponentStarted(MeetSdk.MediaType.FilePresenting);
    }

    public boolean isFileSharingStarted() {
        return isFilePresenting();
    }

    public boolean isSharing() {
        return isScreenSharing() || isFilePresenting();
    }

    public boolean isSelfSharing() {
        return isSharing() && isPresenter();
    }

    /** The meet screen is paused (hidden) or resumed: its notifications and floating window follow. */
    public void setScreenShareHidden(boolean hidden) {
        inBackground = hidden;
    }

    public Page2 getCurrentPage() {
        FilePresentingProviderImpl p = getFilePresentingProvider();
        return p != null ? p.getCurrentPage() : sharingPage;
    }

    /**
     * The meet screens hear a screen share stopping as event 520 and a shared document ready as 517.
     */
    private final ChatPanel.ChatPanelListener sharingListener = new ChatPanel.ChatPanelListener() {
        @Override
        public void onChatReady(ChatPanel chatPanel) {
        }

        @Override
        public void onChatError(ChatPanel chatPanel, MeetError error) {
            Log.e(TAG, "screen share: {}", error);
        }

        @Override
        public void onChatStopped(ChatPanel chatPanel) {
            MeetEventBus.post(new MeetEventBus.MeetTripleEvent(520));
        }
    };

    private final DocumentViewer.DocumentViewerListener viewerListener = new DocumentViewer.DocumentViewerListener() {
        @Override
        public void onViewerReady(DocumentViewer viewer) {
            MeetEventBus.post(new MeetEventBus.MeetTripleEvent(517));
        }
    };

    /**
     * A screen share started or joined is on (event 524) before the caller hears of it.
     */
    private static <T> Callback<T> sharing(final Callback<Void> callback) {
        return announcing(524, callback);
    }

    /**
     * A file I share is presented (event 517) before the caller hears of it.
     */
    private static Callback<Void> presenting(final Callback<Void> callback) {
        return announcing(517, callback);
    }

    /**
     * Posts the meet event once the component's request is done, then hands the result on.
     */
    private static <T> Callback<T> announcing(final int event, final Callback<Void> callback) {
        final Callback<T> done = completing(callback);
        return new Callback<T>() {
            @Override
            public void onCompleted(T result) {
                MeetEventBus.post(new MeetEventBus.MeetTripleEvent(event));
                done.onCompleted(result);
            }

            @Override
            public void onFailed(MeetError error) {
                done.onFailed(error);
            }
        };
    }

    public void joinScreenShare(final Callback<Void> callback) {
        SessionCoreImpl s = getSession();
        if (s == null) {
            failNoSession(callback);
            return;
        }
        try {
            s.joinScreenShare(sharingListener, LiveMeetManager.<ChatPanel>sharing(callback));
        } catch (Exception e) {
            failNoSession(callback);
        }
    }

    public void startScreenShare(Object screenShareData, final Callback<Void> callback) {
        SessionCoreImpl s = getSession();
        if (s == null) {
            failNoSession(callback);
            return;
        }
        try {
            s.startScreenShare(screenShareData, sharingListener, LiveMeetManager.<ChatPanel>sharing(callback));
            // the capture leaves out no view of the app's own
            ScreenShareProviderImpl p = getScreenShareProvider();
            if (p != null) {
                p.setIgnoredViews(new ArrayList<String>());
            }
        } catch (Exception e) {
            failNoSession(callback);
        }
    }

    public void startScreenSharing(Object screenShareData, Callback<Void> callback) {
        startScreenShare(screenShareData, callback);
    }

    public void stopScreenShare(Callback<Void> callback) {
        ScreenShareProviderImpl p = getScreenShareProvider();
        if (p == null) {
            failNoSession(callback);
            return;
        }
        p.quitShare(callback);
    }

    public void joinFileSharing(final Callback<Void> callback) {
        SessionCoreImpl s = getSession();
        if (s == null) {
            failNoSession(callback);
            return;
        }
        try {
            s.joinFilePresenting(viewerListener, LiveMeetManager.<DocumentViewer>completing(callback));
        } catch (Exception e) {
            failNoSession(callback);
        }
    }

    /**
     * Returns the prompt to show before joining the file share, or null when nothing needs asking.
     */
    public MXAlertDialog checkToJoinFileShare(MXAlertDialog.ActionCallback callback) {
        return null;
    }

    public void stopFileShare(Callback<Void> callback) {
        FilePresentingProviderImpl p = presenter(callback);
        if (p != null) {
            p.quitChat(callback);
        }
    }

    public void stopSharing(Callback<Void> callback) {
        if (isScreenSharing()) {
            stopScreenShare(callback);
        } else {
            stopFileShare(callback);
        }
    }

    private FilePresentingProviderImpl presenter(Callback<Void> callback) {
        FilePresentingProviderImpl p = getFilePresentingProvider();
        if (p == null) {
            failNoSession(callback);
        }
        return p;
    }

    public void shareFile(String filePath, Callback<Void> callback) {
        FilePresentingProviderImpl p = presenter(callback);
        if (p != null) {
            p.openDocumentFromUrl(filePath, callback);
        }
    }

    public void startFileSharing(String filePath, Callback<Void> callback) {
        shareFile(filePath, callback);
    }

    public void startShareLocalFile(String filePath, String name, Callback<Void> callback) {
        shareFile(filePath, callback);
    }

    public void shareFilePath(String filePath, Callback<Void> callback) {
        shareFile(filePath, callback);
    }

    public void shareUri(Uri uri, Callback<Void> callback) {
        FilePresentingProviderImpl p = presenter(callback);
        if (p != null) {
            p.sendFileUri(uri, null, presenting(callback));
        }
    }

    public void shareImageFile(String path, String name, int width, int height, String previewPath,
                               Map<String, String> extras, Callback<Void> callback) {
        shareFile(path, callback);
    }

    public void shareVideo(MediaPickTask.VideoInfo video, Callback<Void> callback) {
        startVideoFileSharing(video.path, null, callback);
    }

    public void startVideoFileSharing(String location, String name, Callback<Void> callback) {
        FilePresentingProviderImpl p = presenter(callback);
        if (p != null) {
            p.shareVideoFile(location, name, callback);
        }
    }

    public void startShareUrlFile(String message, String url, Callback<Void> callback) {
        FilePresentingProviderImpl p = presenter(callback);
        if (p != null) {
            p.editMessage(url, message, callback);
        }
    }

    public void startWebUrlSharing(String location, String title, Callback<Void> callback) {
        startShareUrlFile(title, location, callback);
    }

    public void shareContent(String content, Callback<Void> callback) {
        startShareUrlFile(null, content, callback);
    }

    public void startShareWhiteBoard(String name, Callback<Void> callback) {
        FilePresentingProviderImpl p = presenter(callback);
        if (p != null) {
            p.shareWhiteBoardWithFileName(0, 0, name, callback);
        }
    }

    public void startWhiteboardSharing(String name, Callback<Void> callback) {
        startShareWhiteBoard(name, callback);
    }

    public void startWebNoteSharing(String title, String filePath, Callback<Void> callback) {
        FilePresentingProviderImpl p = presenter(callback);
        if (p != null) {
            p.shareWebNote(filePath, title, callback);
        }
    }

    public void shareFiles(String subject, List<BoardFile> files, Callback<Void> callback) {
        startBinderFilesSharing(getBinderId(), files, callback);
    }

    public void startBinderFilesSharing(String binderId, List<BoardFile> files, Callback<Void> callback) {
        FilePresentingProviderImpl p = presenter(callback);
        if (p != null) {
            p.shareBinderFiles(binderId, files, callback);
        }
    }

    public void shareAgentFiles(Device device, Folder2 folder, Callback<Void> callback) {
        startDesktopFileSharing(device, folder, callback);
    }

    public void startDesktopFileSharing(Device device, Folder2 folder, Callback<Void> callback) {
        FilePresentingProviderImpl p = presenter(callback);
        if (p != null) {
            p.shareAgentFiles(device, folder, callback);
        }
    }

    public void startLocationSharing(String location, long latitude, long longitude, String address, String name,
                                     Map<String, String> extras, Callback<Void> callback) {
        FilePresentingProviderImpl p = presenter(callback);
        if (p != null) {
            p.sendCustomMessage(location, name, latitude, longitude, address, extras, callback);
        }
    }

    /**
     * Marks the page as being edited here (lock) or released, so the page under edit stays the
     * shared one.
     */
    public void requestPageEditor(Page2 page, boolean lock) {
        webNoteEditing = lock;
        sharingPage = lock ? page : null;
    }

    public void lockWebEditor(Page2 page, boolean lock, com.belrazo.binder.service.Callback<Void> callback) {
        requestPageEditor(page, lock);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public void setWebNoteEditing(Page2 page, boolean editing) {
        requestPageEditor(page, editing);
    }

    public void updateVector(final Page2 page, String filePath) {
        FilePresentingProviderImpl p = getFilePresentingProvider();
        if (p == null || page == null || filePath == null) {
            return;
        }
        p.shareWebNote(filePath, page.getName(), new Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                requestPageEditor(page, false);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "updateVector: {}", error);
            }
        });
    }

    public void updateWebNote(Page2 page, String filePath) {
        updateVector(page, filePath);
    }

    // ---- service and listeners ----

    public void startMeetService(Context context) {
        context.startService(new Intent(context, MeetService.class));
    }

    /** The meet is over: the service that LiveMeetActivity started for it ends, its float goes, and its session's end (257) is told. */
    private void meetOver(Context context) {
        if (FlagManager.getInstance().isEnabled(R.bool.enable_meet_service)) {
            context.startService(new Intent(context, MeetService.class).setAction("belrazo.intent.action.END_MEET"));
        }
        if (MeetFloatManager.getInstance().isShowing()) {
            MeetFloatManager.getInstance().dismiss();
        }
        MeetEventBus.post(new MeetEventBus.MeetObjectEvent(257));
    }

    /**
     * Hands a component's join result on to a caller that only wants to know it is done.
     */
    private static <T> Callback<T> completing(final Callback<Void> callback) {
        return new Callback<T>() {
            @Override
            public void onCompleted(T result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        };
    }

    private void failNoSession(Callback<Void> callback) {
        if (callback != null) {
            callback.onFailed(MeetErrorImpl.fromCode(259));
        }
    }

    // SessionCoreImpl reports: onSessionStarted when the connection drops and reconnecting
    // starts, onSessionPaused when it is back, onSessionStopped when reconnecting timed out and
    // onSessionResumed when the session ended.

    @Override
    public void onSessionStarted(MeetSdk meetSdk) {
        reconnecting = true;
    }

    @Override
    public void onSessionPaused(MeetSdk meetSdk) {
        reconnecting = false;
    }

    @Override
    public void onSessionStopped(MeetSdk meetSdk) {
        reconnecting = false;
        leaveMeetSafely(null);
    }

    @Override
    public void onSessionResumed(MeetSdk meetSdk) {
        clearSession();
        // the meet screen reads the cleared meet's status (0) while the session is still held, and closes
        MeetEventBus.post(new MeetEventBus.MeetPayloadEvent(1028));
        meetOver(BinderSdkController.getAppContext());
    }

    @Override
    public void onConnectionChanged(boolean on) {
        reconnecting = !on && getSession() != null;
    }

    @Override
    public void onLockChanged(boolean locked) {
        MeetEventBus.post(new MeetEventBus.MeetPayloadEvent(1028));
    }

    @Override
    public void onMediaStarted(MeetSdk meetSdk, MeetSdk.MediaType type) {
        if (type == MeetSdk.MediaType.Chat) {
            unreadChatCount = 0;
        } else if (type == MeetSdk.MediaType.ScreenShare) {
            // another participant's screen share is there to join (519; its end is 520)
            MeetEventBus.post(new MeetEventBus.MeetTripleEvent(519));
        } else if (type == MeetSdk.MediaType.FilePresenting) {
            // another participant's file share: I join it and see its pages (517)
            joinFileSharing(presenting(null));
        }
    }

    @Override
    public void onMediaStopped(MeetSdk meetSdk, MeetSdk.MediaType type) {
        if (type == MeetSdk.MediaType.FilePresenting || type == MeetSdk.MediaType.ScreenShare) {
            sharingPage = null;
        }
        if (type == MeetSdk.MediaType.ScreenShare) {
            MeetEventBus.post(new MeetEventBus.MeetTripleEvent(520));
        }
    }

    @Override
    public void onParticipantLeft(MeetSdk meetSdk, Participant participant) {
        postParticipantEvent(1025, participant);
        postRosterEvent(1027, participant);
    }

    @Override
    public void onParticipantJoined(MeetSdk meetSdk, Participant participant) {
        postParticipantEvent(1025, participant);
        postRosterEvent(1025, participant);
    }

    @Override
    public void onParticipantUpdated(MeetSdk meetSdk, Participant participant) {
        postParticipantEvent(participant != null && participant.isMyself() ? 1026 : 1025, participant);
        postRosterEvent(1026, participant);
    }

    @Override
    public void onRecordingStateChanged(MeetSdk meetSdk, MeetSdk.RecordingState state) {
        recordingState = state;
        MeetEventBus.post(new MeetEventBus.MeetPayloadEvent(1028));
    }

    /**
     * The participant list hears a roster entering (1025), changing (1026) or leaving (1027).
     */
    private void postRosterEvent(int code, Participant participant) {
        MeetEventBus.MeetBinderEvent event = new MeetEventBus.MeetBinderEvent(code);
        event.binder = (AudioComponentEntity) participant;
        MeetEventBus.post(event);
    }

    private void postParticipantEvent(int code, Participant participant) {
        MeetEventBus.MeetPayloadEvent event = new MeetEventBus.MeetPayloadEvent(code);
        event.payload = participant;
        MeetEventBus.post(event);
    }
}
