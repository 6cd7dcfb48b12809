/*
 * Keeps at most one meet session and relays its events to the app's listener. joinSession starts a
 * session right away, but only once the client is logged in. joinSessionWhenConnected defers the
 * start until the SDK reports CONNECTED and fails after thirty seconds if nothing arrives.
 * startSession creates the SessionCoreImpl and attaches an end listener that clears shared state.
 * When ending a session fails, the session is queued as a ghost, which checkGhostSessions later
 * ends or leaves on the server. The fields session, sessionListener, pendingJoin and
 * pendingCallback are shared by these paths, and cleanupSession resets most of them.
 */
package com.belrazo.meetsdk.session;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.proxy.MeetRuntimeManager;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class MeetSessionManager implements MeetSdk.SessionListener{
    private final static String TAG = MeetSessionManager.class.getSimpleName();

    private Application application;
    private SessionCoreImpl session;
    private Handler handler;
    /**
     * Built at class initialization, so the Handler in the constructor binds to the looper of the
     * thread that first touches this class.
     */
    private static MeetSessionManager instance = new MeetSessionManager();
    private MeetSdk.SessionListener sessionListener;
    private com.belrazo.meetsdk.Callback<MeetSdk> pendingCallback;
    /**
     * Deferred start set by joinSessionWhenConnected; the first CONNECTED event runs it once.
     */
    private PendingJoinAction pendingJoin;

    private String sessionId;
    private BinderSdkApi sdkClient;

    /**
     * Written only by the listener installed in joinSession; starts as DISCONNECTED.
     */
    private BinderSdkApi.ConnectionState connectionState;
    /**
     * Written only by the sync listener from joinSession; isLoggedIn is true only while it is
     * ONLINE.
     */
    private BinderSdkApi.SyncState userState;
    /**
     * Holds up to five sessions whose end failed; offer drops new entries once the queue is full.
     */
    private BlockingQueue<MeetSdk.GhostSession> ghostSessions = new ArrayBlockingQueue<>(5);

    private interface PendingJoinAction {
        void onConnected();
    }

    private MeetSessionManager(){
        Log.w(TAG, "MxSessionManager");
        handler = new Handler();
        pendingCallback = null;
        pendingJoin = null;

        connectionState = BinderSdkApi.ConnectionState.DISCONNECTED;
        userState = BinderSdkApi.SyncState.NONE;
    }

    public static MeetSessionManager getInstance(){
        return instance;
    }

    /**
     * A thread without a looper gets null from myLooper and so counts as not main.
     */
    public static boolean isMainThread(){
        Looper mainLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();

        if(mainLooper == myLooper)
            return true;

        return false;
    }

    public static void ensureMainThread() throws Exception{
        if(!isMainThread())
            throw new Exception("The API must be called in Main Thread!");
    }

    /**
     * Clears the session, listener and pending join so the next join passes the session != null
     * guard; pendingCallback is left for the timeout and failure paths, which null it themselves.
     */
    private void cleanupSession()
    {
        Log.d(TAG, "cleanupForApp start");

        if(session != null)
        {
            session.cleanup();
            session = null;
        }

        sessionListener = null;
        pendingJoin = null;

        Log.i(TAG, "cleanupForApp end");
    }

    public void joinSession(Application applicationContext, String sessionId, BinderSdkApi sdk, MeetSessionApi.MeetJoinConfig config, MeetSdk.SessionListener listener, com.belrazo.meetsdk.Callback<SessionCoreImpl> callback){
        Log.d(TAG, "joinSession config=" + config);

        // One session at a time: a second join fails with code 258 and changes no state.
        if(session != null){
            callback.onFailed(MeetErrorImpl.fromCode(258));
            return;
        }

        this.sessionId = sessionId;
        this.sdkClient = sdk;
        application = applicationContext;
        // Replaces any connection and sync listeners already on the client; these two feed
        // connectionState and userState, which the login check below reads.
        sdkClient.setConnectionListener(new BinderSdkApi.ConnectionListener() {
            @Override
            public void onConnectionChanged(BinderSdkApi.ConnectionState state, BinderSdkApi.ProxyErrorType proxyErrorType, BinderSdkApi.ErrorType errorType) {
                connectionState = state;

                Log.w(TAG, "onConnectionStateChanged state=" + state);
            }
        });

        sdkClient.setSyncListener(new BinderSdkApi.SyncListener() {
            @Override
            public void onSyncStateChanged(BinderSdkApi.SyncState state, int progress) {
                Log.w(TAG, "onUserStateChanged state=" + state);

                if(state != null)
                    userState = state;
            }
        });

        // The check sees userState as it stands now: not logged in gives 272 when not connected,
        // and 273 when connected but not synced.
        if(!isLoggedIn()){
            if(connectionState != BinderSdkApi.ConnectionState.CONNECTED){
                callback.onFailed(MeetErrorImpl.create(272, "Client doesn't connect to Server!"));
            }else{
                callback.onFailed(MeetErrorImpl.create(273, "Client doesn't login to Server"));
            }

            return;
        }

        // Stored only after the login check passes, so early failures leave no listener behind.
        sessionListener = listener;

        // This manager is passed as the session listener, so session events arrive at the relay
        // methods below and are forwarded to sessionListener.
        startSession(config, this, new com.belrazo.meetsdk.Callback<SessionCoreImpl>() {
            @Override
            public void onCompleted(SessionCoreImpl result) {
                result.setSessionValid(true);

                if(callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                // Clears the failed session so that a retry is not rejected with 258.
                cleanupSession();

                if(callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public SessionCoreImpl getCurrentSession(){
        return session;
    }

    public boolean isLoggedIn(){
        return userState == BinderSdkApi.SyncState.ONLINE;
    }

    /**
     * Each relay forwards to sessionListener only while one is set; after cleanupSession, events
     * are dropped.
     */
    @Override
    public void onSessionPaused(MeetSdk session) {
        Log.w(TAG, "onSessionReconnected");

        if(sessionListener != null)
            sessionListener.onSessionPaused(session);
    }

    @Override
    public void onSessionResumed(MeetSdk session) {
        Log.w(TAG, "onSessionEnded ");

        if(sessionListener != null)
            sessionListener.onSessionResumed(session);
    }

    @Override
    public void onParticipantUpdated(MeetSdk session, Participant participant) {
        Log.d(TAG, "onRosterUpdate participant=" + participant);

        if(sessionListener != null)
            sessionListener.onParticipantUpdated(session, participant);
    }

    /**
     * register throws on a null application before the runtime manager gets the context; a
     * non-null one is stored here, in the tracker and in the runtime manager.
     */
    public void initialize(Application applicationContext) throws Exception{
        Log.d(TAG, "initialize appContext=" + applicationContext);
        application = applicationContext;
        ForegroundTracker.getInstance().register(applicationContext);
        MeetRuntimeManager.getInstance().setContext(applicationContext);
    }

    private void startSession(final MeetSessionApi.MeetJoinConfig config, final MeetSdk.SessionListener listener, final com.belrazo.meetsdk.Callback<SessionCoreImpl> callback){
        Log.d(TAG, "joinSessionForApp config=" + config);

        // Assigned before joining, so getCurrentSession and the one-session guard see it while the
        // join is in progress.
        session = new SessionCoreImpl(application, sdkClient, sessionId);

        // A normal end only cleans up; a failed end first queues the session as a ghost for
        // checkGhostSessions, then cleans up as well.
        session.setRecordingListener(new MeetSessionApi.SessionEndListener() {
            @Override
            public void onSessionEnded() {
                Log.w(TAG, "joinSession OnLifeCycleListener.onSessionEnded");

                cleanupSession();
            }

            @Override
            public void onSessionEndFailed( MeetSdk.GhostSession gs, int errorCode, String errorDescription) {
                Log.e(TAG,"onSessionEndFailed: code={}, message={}", errorCode, errorDescription);
                // Skips an entry already in the queue, so a repeated failure for the same session
                // is queued once.
                if (!ghostSessions.contains(gs)) {
                    Log.d(TAG,"onSessionEndFailed: ghost session found, session={}", gs);
                    ghostSessions.offer(gs);
                }

                cleanupSession();
            }
        });

        session.joinSession(config, new com.belrazo.meetsdk.Callback<String>() {
            @Override
            public void onCompleted(String result) {
                if(callback != null) {
                    callback.onCompleted(session);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "joinSession onFailed error=" + error.toString());

                if(callback != null)
                    callback.onFailed(error);
            }
        }, listener);
    }

    /**
     * Stores the join state, arms a thirty-second timeout, and installs a listener that runs
     * pendingJoin on the first CONNECTED event.
     */
    public void joinSessionWhenConnected(Application applicationContext, String sessionId, BinderSdkApi sdk, final MeetSessionApi.MeetJoinConfig config, MeetSdk.SessionListener listener, com.belrazo.meetsdk.Callback<MeetSdk> callback){
        Log.d(TAG, "joinSession config=" + config);

        if(session != null){
            callback.onFailed(MeetErrorImpl.fromCode(258));
            return;
        }

        this.sessionId = sessionId;
        this.sdkClient = sdk;
        application = applicationContext;
        sessionListener = listener;
        pendingCallback = callback;

        // Acts only if no outcome has been delivered yet: it cleans up, which also drops
        // pendingJoin, and fails with code 4.
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if(pendingCallback != null){
                    cleanupSession();
                    pendingCallback.onFailed( MeetErrorImpl.fromCode(4) );
                    pendingCallback = null;
                }
            }
        };

        // Uses this manager as the session listener and delivers through pendingCallback, so
        // whichever of success, failure or timeout comes first reports, and the others find it
        // null.
        pendingJoin = new PendingJoinAction() {
            @Override
            public void onConnected() {
                startSession(config, MeetSessionManager.this, new com.belrazo.meetsdk.Callback<SessionCoreImpl>() {
                @Override
                public void onCompleted(SessionCoreImpl result) {
                    // Cancels the timeout so it cannot report a second outcome after success.
                    handler.removeCallbacks(timeoutRunnable);

                    result.setSessionValid(true);

                    Log.i(TAG, "Join session as anonymous user successfully");
                    if(pendingCallback != null){
                        pendingCallback.onCompleted(result);
                        pendingCallback = null;
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "Join session as anonymous user failed and error code is " + error.getCode() + ", error message is " + error.getMessage());

                    handler.removeCallbacks(timeoutRunnable);

                    cleanupSession();

                    if(pendingCallback != null){
                        pendingCallback.onFailed(error);
                        pendingCallback = null;
                    }
                }
            });
            }
        };
        // 30*1000 = 30000 ms before the timeout runs on the handler's looper.
        handler.postDelayed(timeoutRunnable, 30*1000);

        // Unlike joinSession's listener, this one does not update connectionState or userState.
        sdk.setConnectionListener(new BinderSdkApi.ConnectionListener() {
            @Override
            public void onConnectionChanged(BinderSdkApi.ConnectionState state, BinderSdkApi.ProxyErrorType proxyErrorType, BinderSdkApi.ErrorType errorType) {
                Log.i(TAG, "connectionState is " + state);

                // Nulling pendingJoin makes later CONNECTED events do nothing; after a timeout,
                // cleanupSession has already nulled it, so a late connection starts nothing.
                if(state == BinderSdkApi.ConnectionState.CONNECTED && pendingJoin != null){
                    pendingJoin.onConnected();
                    pendingJoin = null;
                }
            }
        });
    }

    @Override
    public void onSessionStopped(MeetSdk session) {
        Log.w(TAG, "onSessionReconnectTimeout");

        if(sessionListener != null)
            sessionListener.onSessionStopped(session);
    }

    @Override
    public void onMediaStopped(MeetSdk session, MeetSdk.MediaType type) {
        Log.w(TAG, "onComponentStopped type=" + type);

        if(sessionListener != null)
            sessionListener.onMediaStopped(session, type);
    }

    @Override
    public void onParticipantLeft(MeetSdk session, Participant participant) {
        Log.d(TAG, "onRosterLeft participant=" + participant);

        if(sessionListener != null)
            sessionListener.onParticipantLeft(session, participant);
    }

    public void clearGhostSessions() {
        ghostSessions.clear();
    }

    @Override
    public void onSessionStarted(MeetSdk session) {
        Log.w(TAG, "onSessionStartReconnecting");

        if(sessionListener != null)
            sessionListener.onSessionStarted(session);
    }

    @Override
    public void onRecordingStateChanged(MeetSdk session, MeetSdk.RecordingState state) {
        Log.w(TAG, "onRecordingStatusChanged");

        if(sessionListener != null)
            sessionListener.onRecordingStateChanged(session, state);
    }

    @Override
    public void onMediaStarted(MeetSdk session, MeetSdk.MediaType type) {
        Log.w(TAG, "onComponentStarted type=" + type);

        if(sessionListener != null)
            sessionListener.onMediaStarted(session, type);
    }

    @Override
    public void onParticipantJoined(MeetSdk session, Participant participant) {
        Log.d(TAG, "onRosterEnter participant=" + participant);

        if(sessionListener != null)
            sessionListener.onParticipantJoined(session, participant);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if(sessionListener != null)
            sessionListener.onConnectionChanged(connected);
    }

    @Override
    public void onLockChanged(boolean locked) {
        if(sessionListener != null)
            sessionListener.onLockChanged(locked);
    }

    /**
     * Handles at most one queued session per call and only while connected; poll removes it before
     * the request, so a failed attempt is not requeued, and an empty queue gives null, which
     * leaveGhostSession ignores.
     */
    public void checkGhostSessions(){
        Log.d(TAG,"checkGhostMeets");
        if(sdkClient != null && sdkClient.getConnectionState() == BinderSdkApi.ConnectionState.CONNECTED) {
            leaveGhostSession(ghostSessions.poll(), new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG,"leaveOrEndGhostSession: completed");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG,"leaveOrEndGhostSession: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    private void leaveGhostSession(final MeetSdk.GhostSession gs, final Callback<Void> callback) {

        if (gs == null)
            return;

        Log.d(TAG, "leaveGhostSession: session={}", gs);

        // A ghost with an empty session key is skipped without a request.
        if (!StringUtils.isEmpty(gs.sessionId)) {
            retrieveMeetBinder(gs.sessionId, new Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder meetBinder) {
                    // Acts only when the lookup returns a binder with the call flag: the host
                    // sends END_MEET and others send LEAVE_MEET, keyed by the session id.
                    if (meetBinder != null &&
                            meetBinder.hasCallFlag()) {
                        // for a ghost meet, only leave or end it.
                        SdkRequest request = new SdkRequest((gs.isHost) ? "END_MEET" : "LEAVE_MEET");
                        request.setRequestId(UUID.randomUUID().toString());
                        request.putData("meet_key", gs.sessionId);
                        sdkClient.sendRequest(request, new BinderSdkApi.ItemCallback() {
                            @Override
                            public void onItem(SdkResponse response, String requestId) {
                                // A pending response counts as done, the same as success.
                                if(response.isSuccess() || response.isPending()) {
                                    callback.onCompleted(null);
                                } else {
                                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });

        }
    }

    /**
     * Queries the meet by key for the current user; on success with data, it builds a UserBinder
     * holding only the entity id from "id" and the user id, and without data it passes null.
     */
    private void retrieveMeetBinder(String sessionKey, Callback<UserBinder> callback) {
        if (StringUtils.isEmpty(sessionKey)) {
            Log.w(TAG,"retrieveMeetBinder(), <sessionKey> cannot be empty!");
            return;
        }

        if (sdkClient != null) {
            SdkRequest request = new SdkRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(sdkClient.getUserId());
            request.putData("meet_key",sessionKey);

            Log.d(TAG,"retrieveMeetBinder(), req={}",request);

            sdkClient.sendRequest(request, new BinderSdkApi.ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                        UserBinder binder = null;
                        JsonWrapper data = response.getData();
                        if (data != null) {
                            binder = new UserBinder();
                            EntityBase entityBase = (EntityBase)binder;
                            entityBase.setEntityId(data.getString("id"));
                            entityBase.setObjectId(sdkClient.getUserId());
                        }
                        if (callback != null)
                            callback.onCompleted(binder);
                    } else {
                        if (callback != null)
                            callback.onError(response.getErrorCode(),response.getErrorDescription());
                    }
                }
            });

        }
    }
}
