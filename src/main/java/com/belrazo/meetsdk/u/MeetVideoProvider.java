/*
 * Manages a meeting's video connection: it joins and leaves the video service through one
 * AVProvider instance and keeps a map of per-participant VideoTrack objects that the AVProvider
 * sink callbacks add, update and remove, passing each change on to the meeting listener. init must
 * run first to store the session objects and subscribe to board events. join then either starts
 * the video join at once or, when the session has no video server details yet, marks it pending
 * until the board's video-started event retries it. The joined flag, set by the joined status
 * callback, gates the public accessors, and leaveVideoImp tears everything down and drops the
 * session references.
 */
package com.belrazo.meetsdk.u;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.service.BoardEventSubscriber;
import com.belrazo.binder.service.MeetSession2;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.CameraController;
import com.belrazo.meetsdk.Meeting;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VideoStream;
import com.belrazo.meetsdk.proxy.ConfigHolder;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.session.SessionStateListener;
import com.belrazo.meetsdk.video.VideoProvider;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxvideo.AVProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The video component of a meeting, backed by {@link AVProvider}.
 */
public class MeetVideoProvider implements VideoProvider, Meeting, AVProvider.IAVProviderSink, SessionStateListener {
    private static final String LOG_TAG = "c";
    private Context context;

    /**
     * Callback of the join in progress; each path that reports to it sets it to null afterwards,
     * so it fires at most once per join.
     */
    private Callback<Void> joinCallback;

    private BinderSdkApi session;
    private MeetSession2 liveSessionModel;

    /**
     * Holds the local participant's track and is what getCameraController returns; the removal
     * paths clear its stream when they drop the local track.
     */
    private LocalVideoController localTrackHolder;
    /**
     * Tracks keyed by the participant id that AVProvider callbacks report as roster id; every
     * value put here is a VideoTrack, which the casts below rely on.
     */
    private ConcurrentHashMap<String, VideoStream> tracks;
    private VideoTrack spotlightTrack;

    /**
     * Set to true only by the Joined status in onAVStatus and cleared only in leaveVideoImp;
     * getCameraController, getTracks, quit and setSpotlight refuse to work while it is false.
     */
    private boolean joined = false;
    /**
     * True while a join waits for server info; the board video-started listener retries
     * joinVideoNow only while this is set, and every join outcome clears it.
     */
    private boolean joinPending = false;
    private BoardEventSubscriber sessionHelper;
    private VideoProvider.StateListener stateListener;
    private AVProvider avProvider;
    /**
     * Reused across joins; queryVideoConfig overwrites its transport fields before each joinVideo
     * call.
     */
    private AVProvider.VideoConfig videoConfig = new AVProvider.VideoConfig();
    private Meeting.MeetingListener listener;

    public MeetVideoProvider(Context context) {
        this.context = context;
    }

    private void removeAllTracks() {
        // Removing entries while iterating the key set is allowed on a ConcurrentHashMap, whose
        // iterators are weakly consistent; the clear at the end drops anything that is still left.
        for (String key : tracks.keySet()) {
            VideoTrack track = (VideoTrack) tracks.get(key);
            tracks.remove(key);
            if (track != null) {
                // If the local participant's track is found here, the camera controller's
                // reference is dropped so it does not keep a track that has just been cleaned up.
                if (track.getParticipant().isMyself() && localTrackHolder.getStream() != null) {
                    localTrackHolder.setStream(null);
                }
                if (listener != null) {
                    listener.onVideoTrackRemoved(this, track);
                }
                // The listener is told before cleanup, so the application still sees the track
                // with its participant set before the track resets it.
                track.cleanup();
            }
        }
        tracks.clear();
    }

    /**
     * Starts the video join with the current session's server settings. If neither the server
     * address nor the URL is present yet, it only marks the join pending and returns, and init's
     * board listener calls it again on video start. Otherwise it creates the AVProvider if needed,
     * fills videoConfig, builds an optional proxy and calls joinVideo, whose callback reports once
     * to joinCallback. It needs init to have stored the session objects.
     */
    private void joinVideoNow() {
        if (this.isServerInfoNotReady()) {
            joinPending = true;
            return;
        }
        if (avProvider == null) {
            logVideo("joinVideoImp need initialize Video Module");
            try {
                // This object is passed as the sink, so every AV event handled below arrives
                // through the IAVProviderSink methods of this class.
                avProvider = AVProvider.getInstance(context, this);
            } catch (Exception ex) {
                avProvider = null;
                ex.printStackTrace();
                // A creation failure ends the join here with code 261 and clears the pending flag,
                // leaving avProvider null so a later join is not refused as a duplicate.
                if (joinCallback != null) {
                    joinCallback.onFailed(MeetErrorImpl.fromCode(261));
                    joinCallback = null;
                }
                joinPending = false;
                return;
            }
        }

        logVideo("joinVideoImp get configuration");
        queryVideoConfig();

        logVideo("joinVideoImp start joinVideo");
        NetworkProxy proxy = null;
        // A proxy is passed only when one is configured with a non-empty host; otherwise joinVideo
        // receives null. The settings are copied field by field into the transport's own
        // NetworkProxy type.
        if (ConfigHolder.getInstance().getProxy() != null && !TextUtils.isEmpty(ConfigHolder.getInstance().getProxy().proxy)) {
            proxy = new NetworkProxy();
            proxy.proxy = ConfigHolder.getInstance().getProxy().proxy;
            proxy.port = ConfigHolder.getInstance().getProxy().port;
            proxy.authorization = ConfigHolder.getInstance().getProxy().authorization;
            proxy.name = ConfigHolder.getInstance().getProxy().name;
            proxy.pass = ConfigHolder.getInstance().getProxy().pass;
            proxy.httpEnabled = ConfigHolder.getInstance().getProxy().httpEnabled;
            proxy.httpsEnabled = ConfigHolder.getInstance().getProxy().httpsEnabled;
            proxy.socket5Enabled = ConfigHolder.getInstance().getProxy().socket5Enabled;
        }
        AVProvider.ApiCallback apiCallback = new AVProvider.ApiCallback() {
            @Override
            public void onFailed(AVProvider.AVErrorCode code) {
                Log.d(LOG_TAG, "joinVideo onFailed, errorCode=" + code);
                joinPending = false;
                if (joinCallback != null) {
                    // Any AVProvider join failure is reported as code 1, not translated through
                    // fromAVErrorCode as toApiCallback does.
                    joinCallback.onFailed(MeetErrorImpl.fromCode(1));
                    joinCallback = null;
                }
            }

            @Override
            public void onSuccess() {
                Log.d(LOG_TAG, "joinVideo onSuccess!");
                joinPending = false;
                if (joinCallback != null) {
                    // joined is not set here; it becomes true only when onAVStatus reports the
                    // Joined status.
                    joinCallback.onCompleted(null);
                    joinCallback = null;
                }
            }
        };
        avProvider.joinVideo(videoConfig, proxy, apiCallback);
    }

    /**
     * Reads the video conference settings stored in the session under the meeting passcode, each
     * with an empty default, into videoConfig's transport config.
     */
    private void queryVideoConfig() {
        String passcode = this.liveSessionModel.getPasscode();
        BinderSdkApi session = this.session;
        videoConfig.tpConfig.meetId = session.getStringValue(passcode, "", "video_conf_id");
        videoConfig.tpConfig.serverAddr = session.getStringValue(passcode, "",
                "video_conf_server_name");
        videoConfig.tpConfig.token = session.getStringValue(passcode, "", "video_conf_token");
        String dataUrl = session.getStringValue(passcode, "", "video_conf_server_url");
        logVideo("Video server url: " + dataUrl);
        videoConfig.tpConfig.serverUrl = dataUrl;
        // The roster id is the presenter participant's id, the same id onAVSelfVideoEnabled uses
        // as the key of the local track.
        videoConfig.tpConfig.rosterId = this.liveSessionModel.getPresenter().getParticipantId();
        // Ports are read as longs and narrowed to int by the cast, so a value outside the int
        // range would wrap.
        videoConfig.tpConfig.udpPort = (int)session.getLongValue(passcode, "","video_udp_port");
        videoConfig.tpConfig.tcpPort = (int)session.getLongValue(passcode, "","video_tcp_port");
        videoConfig.tpConfig.fingerprint = session.getStringValue(passcode, "", "fingerprint");
        videoConfig.isBroadcast = false;
        // Presenter status is true whenever the key is present, whatever its value.
        videoConfig.isPresenter = session.containsValue(passcode, "", "is_presenter");

        String msgConfig = "queryVideoConfConfig meetID=" + videoConfig.tpConfig.meetId + " serverAddr=" + videoConfig.tpConfig.serverAddr
                + " quality=" + videoConfig.quality + " isBroadCast=" + videoConfig.isBroadcast
                + " isPresenter=" + videoConfig.isPresenter + " rosterId=" + videoConfig.tpConfig.rosterId;
        logVideo(msgConfig);
    }

    /**
     * Server info counts as missing only when both values are empty; for example, an empty address
     * with a non-empty URL is treated as ready and the join goes ahead.
     */
    private boolean isServerInfoNotReady() {
        String passcode = this.liveSessionModel.getPasscode();
        String serverAddr = this.session.getStringValue(passcode, "", "video_conf_address");
        String serverUrl = this.session.getStringValue(passcode, "", "video_conf_server_url");
        logVideo("serverInfoNotReady(): serverAddress is " + serverAddr + ", serverUrl=" + serverUrl);
        Log.i(LOG_TAG, "serverInfoNotReady(): serverAddress={}, serverUrl={}", serverAddr, serverUrl);
        return TextUtils.isEmpty(serverAddr) && TextUtils.isEmpty(serverUrl);
    }

    public AVProvider getAvProvider() {
        return avProvider;
    }

    /**
     * Get the meeting video status
     *
     * @return true if joined the meeting video, otherwise false.
     */
    public boolean isJoined() {
        return joined;
    }

    @Override
    public void onAVActiveSpeakerChanged(AVProvider provider, String rosterId) {
        Log.i(LOG_TAG, "onAVVideoActiveSpeakerChanged, rosterID=" + rosterId);
        logVideo("onAVVideoActiveSpeakerChanged, rosterID=" + rosterId);
        VideoTrack track = null;

        // An unknown roster id is still passed on, with a null track, so the listener hears about
        // every active speaker change.
        if (!this.tracks.containsKey(rosterId)) {
            Log.w(LOG_TAG, "onAVVideoActiveSpeakerChanged, Can not find the track");
        } else {
            track = (VideoTrack) this.tracks.get(rosterId);
        }
        // Notify the user...
        if (this.listener != null) {
            this.listener.onParticipantNameChanged(this, track, rosterId);
        }
    }

    @Override
    public void onAVBlockedStatus(AVProvider provider, boolean isBlocked, String rosterId) {
        Log.i(LOG_TAG, "onAVVideoBlockedStatus, rosterID=" + rosterId + " isBlocked=" + isBlocked);
        logVideo("onAVVideoBlockedStatus, rosterID=" + rosterId + " isBlocked=" + isBlocked);

        // Blocked status for a roster id without a track is dropped.
        if (!this.tracks.containsKey(rosterId)) {
            Log.w(LOG_TAG, "onAVVideoBlockedStatus, Can not find the track");
            return;
        }

        VideoTrack track = (VideoTrack) this.tracks.get(rosterId);
        track.setBlocked(isBlocked);
        // Notify the user...
        if (this.listener != null) {
            this.listener.onParticipantMuteChanged(this, track, isBlocked);
        }
    }

    @Override
    public void onAVBroadcasted(AVProvider provider, boolean broadcasted, String rosterId) {
        Log.i(LOG_TAG, "onAVVideoBroadcasted, rosterID=" + rosterId + " broadcasted=" + broadcasted);
        if (this.liveSessionModel == null) {
            Log.w(LOG_TAG, "onAVVideoBroadcasted, mLiveSessionModel == null!");
            return;
        }

        Participant participant = this.liveSessionModel.getParticipantByUserId(rosterId);
        // A participant unknown to the session is ignored only if it has no track; if a track
        // exists, the event falls through to the peer path so that track can still be removed.
        if (participant == null) {
            Log.w(LOG_TAG, "onAVVideoBroadcasted and participant = null");
            if (!this.tracks.containsKey(rosterId)) {
                return;
            }
        }

        // Only the local participant takes the self path; a null participant always takes the peer
        // path.
        if (null != participant && participant.isMyself()) {
            onSelfVideoBroadcasted(broadcasted, rosterId);
        } else {
            onPeerVideoBroadcasted(broadcasted, rosterId);
        }
    }

    @Override
    public void onAVError(AVProvider provider, AVProvider.AVErrorCode code) {
        Log.i(LOG_TAG, "onAVError, code=" + code);
        logVideo("onAVError, code=" + code);

        // The state listener is told the video stopped, yet joined, the tracks and avProvider are
        // left as they are; only quit or release tears them down.
        MeetError error = MeetErrorImpl.fromAVErrorCode(code);

        if (this.stateListener != null) {
            this.stateListener.onVideoStopped(this);
        }
        // Notify the user
        if (this.listener != null) {
            this.listener.onMeetingError(this, error);
        }
    }

    @Override
    public void onAVSelfVideoEnabled(AVProvider provider, boolean enable) {
        Log.i(LOG_TAG, "onAVVideoSelfVideoEnabled, isEnabled=" + enable);
        if (this.liveSessionModel == null) {
            Log.w(LOG_TAG, "onAVVideoSelfVideoEnabled, mLiveSessionModel == null!");
            return;
        }

        // The local track is keyed by the presenter's participant id, matching the roster id set
        // in queryVideoConfig.
        Participant participant = this.liveSessionModel.getPresenter();
        // Whether new or existing, the local track is marked blocked here and unblocked only when
        // the self broadcast event reports true.
        if (enable) {
            VideoTrack track = (VideoTrack) this.localTrackHolder.getStream();
            if (track == null) {
                track = new VideoTrack(this);
                track.setStreamSource(VideoStream.StreamSource.Local);
                track.setParticipant(participant);
                // Replace an existing entry for this participant
                if (tracks.containsKey(participant.getParticipantId())) {
                    tracks.remove(participant.getParticipantId());
                }
                tracks.put(participant.getParticipantId(), track);
                localTrackHolder.setStream(track);
                // Notify the application
                if (listener != null) {
                    Log.i(LOG_TAG, "onAVVideoSelfVideoEnabled, onVideoTrackAdded rosterID=" + participant.getParticipantId());
                    listener.onParticipantAdded(this, track);
                }
            }

            track.setBlocked(true);
            if (this.listener != null) {
                Log.i(LOG_TAG, "onAVVideoSelfVideoEnabled, onVideoBlockStatusChanged - isBlocked=true rosterID=" + participant.getParticipantId());
                listener.onParticipantMuteChanged(this, track, true);
            }
        } else {
            // Disabling releases the holder's reference first; the map removal, listener call and
            // cleanup happen only if the map still holds the participant's id.
            if (null != this.localTrackHolder.getStream()) {
                VideoTrack track = (VideoTrack) this.localTrackHolder.getStream();
                this.localTrackHolder.setStream(null);
                if (this.tracks.containsKey(participant.getParticipantId())) {
                    this.tracks.remove(participant.getParticipantId());
                    if (this.listener != null) {
                        Log.i(LOG_TAG, "onAVVideoSelfVideoEnabled, onVideoTrackRemoved rosterID=" + participant.getParticipantId());
                        this.listener.onVideoTrackRemoved(this, track);
                    }
                    track.cleanup();
                }
            } else {
                Log.e(LOG_TAG, "onAVVideoSelfVideoEnabled, local track is null");
            }
        }
    }

    @Override
    public void onAVSizeChanged(AVProvider provider, int width, int height, String rosterId) {
        Log.i(LOG_TAG, "onAVVideoSizeChanged, rosterID=" + rosterId + " width=" + width + " height=" + height);
        logVideo("onAVVideoSizeChanged, rosterID=" + rosterId + " width=" + width + " height=" + height);
        if (!this.tracks.containsKey(rosterId)) {
            Log.w(LOG_TAG, "onAVVideoSizeChanged, Can not find the track");
            return;
        }

        VideoTrack track = (VideoTrack) this.tracks.get(rosterId);
        // Each size change stores a new Resolution on the track rather than changing the object
        // callers may already hold.
        VideoStream.Resolution size = new VideoStream.Resolution();
        size.width = width;
        size.height = height;
        track.setSize(size);
        // Notify the application
        if (this.listener != null) {
            this.listener.onVideoResolutionChanged(this, track, size);
        }
    }

    @Override
    public void onAVSpotlightChanged(AVProvider provider, String rosterId) {
        Log.i(LOG_TAG, "onAVVideoSpotlightChanged, rosterID=" + rosterId);
        logVideo("onAVVideoSpotlightChanged, rosterID=" + rosterId);
        VideoTrack track = null;

        // A null roster id clears the spotlight; a non-null id with no track leaves the current
        // spotlight unchanged.
        if (rosterId != null) {
            if (!tracks.containsKey(rosterId)) {
                Log.w(LOG_TAG, "onAVVideoSpotlightChanged, Can not find the track");
                return;
            }
            track = (VideoTrack) tracks.get(rosterId);
        }

        spotlightTrack = track;

        if (this.listener != null) {
            this.listener.onParticipantRemoved(this, track);
        }
    }

    @Override
    public void onAVStatus(AVProvider provider, AVProvider.MXVideoStatus status, boolean isBroadcast) {
        Log.i(LOG_TAG, "onAVStatus, status=" + status);
        logVideo("onAVStatus, status=" + status);
        // Only the Joined and Joining statuses are acted on; other statuses are just logged.
        if (AVProvider.MXVideoStatus.kAVVideoStatusJoined == status) {
            joined = true;
            if (this.listener != null) {
                this.listener.onMeetingJoined(this);
            }
        } else if (AVProvider.MXVideoStatus.kAVVideoStatusJoining == status) {
            if (this.listener != null) {
                this.listener.onMeetingJoining(this);
            }
        }
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onEnded() {
    }

    @Override
    public CameraController getCameraController() {
        // Returns null until the Joined status arrives and again after leaving.
        if (!joined) {
            Log.e(LOG_TAG, "Component invalid return null cameracapture!");
            return null;
        }
        return this.localTrackHolder;
    }

    /**
     * free internal resources
     */
    public void release() {
        Log.i(LOG_TAG, "cleanup");
        // Takes the same teardown path as quit but skips the joined check, the state listener and
        // any callback.
        leaveVideoImp(null);
    }

    /**
     * Initialize component
     */
    public void init(BinderSdkApi session, MeetSession2 liveSessionModel) {
        // Must run before join, since joinVideoNow and the callbacks read these references;
        // leaveVideoImp clears them again, so another join needs a fresh init.
        this.session = session;
        this.liveSessionModel = liveSessionModel;

        this.localTrackHolder = new LocalVideoController(this);
        this.tracks = new ConcurrentHashMap<>();

        // register listener
        sessionHelper = new BoardEventSubscriber(this.session, this.liveSessionModel.getPasscode());
        // The board's video-started event retries a join deferred by isServerInfoNotReady; with no
        // join pending it does nothing.
        sessionHelper.setVideoListener(new BoardEventSubscriber.VideoListener() {
            @Override
            public void onVideoStarted() {
                if(joinPending) {
                    joinVideoNow();
                }
            }
        });
        sessionHelper.subscribe();
    }

    private void onSelfVideoBroadcasted(boolean broadcasted, String rosterId) {
        logVideo("onAVSelfVideoBroadcasted broadcasted=" + broadcasted);
        // Only a true broadcast with an existing local track unblocks it; a false broadcast for
        // the local participant changes nothing.
        if (localTrackHolder.getStream() != null && broadcasted) {
            VideoTrack track = (VideoTrack) localTrackHolder.getStream();
            track.setBlocked(false);
            if (listener != null) {
                Log.i(LOG_TAG, "onAVSelfVideoBroadcasted, onVideoBlockStatusChanged isBlocked=false");
                listener.onParticipantMuteChanged(this, track, false);
            }
        }
    }

    /**
     * @return list of stream tracks .
     */
    @Override
    public List<VideoStream> getParticipants() {
        return getTracks();
    }

    @Override
    public void leave(Callback<Void> callback) {
        quit(callback);
    }

    /**
     * The video component can't remove a participant from the meet.
     */
    @Override
    public void kickParticipant(VideoStream stream, Callback<Void> callback) {
        if (callback != null) {
            callback.onFailed(MeetErrorImpl.fromCode(1));
        }
    }

    @Override
    public List<VideoStream> getTracks() {
        if (!joined) {
            Log.e(LOG_TAG, "Component invalid return empty track list!");
            return new ArrayList<>();
        }
        // Returns a copy so callers cannot change the internal map.
        return new ArrayList<>(tracks.values());
    }

    /**
     * Adapts an SDK callback to AVProvider's, mapping AV error codes through fromAVErrorCode; a
     * null callback yields null, which is passed straight on to AVProvider.
     */
    private static AVProvider.ApiCallback toApiCallback(final Callback<Void> callback) {
        return callback != null ? new AVProvider.ApiCallback() {
            @Override
            public void onFailed(AVProvider.AVErrorCode code) {
                Log.i(LOG_TAG, "AVProvider.onFailed, code=" + code);
                callback.onFailed(MeetErrorImpl.fromAVErrorCode(code));
            }

            @Override
            public void onSuccess() {
                Log.d(LOG_TAG, "AVProvider.onSuccess");
                callback.onCompleted(null);
            }
        } : null;
    }

    /**
     * Begin to join into the video stream.
     *
     * @param listener receive the callback event happen when component status change.
     */
    public void join(Meeting.MeetingListener listener, Callback<Void> callback) {
        Log.w(LOG_TAG, "joinVideo");

        // A second join is refused with code 1282 while an AVProvider instance exists; the
        // instance is set to null again by a creation failure or by leaving.
        if (avProvider != null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(1282));
            }
            Log.e(LOG_TAG, "Already joined video");
            return;
        }

        // Stored before joinVideoNow because the join may finish later, from AVProvider's callback
        // or from the deferred retry.
        this.joinCallback = callback;

        this.listener = listener;

        joinVideoNow();
    }

    /**
     * Leave from the video stream.
     *
     * @param callback receive the callback event happen after component quit.
     */
    @Override
    public void quit(Callback<Void> callback) {
        Log.w(LOG_TAG, "quitVideo");
        // Quitting before the Joined status fails with code 260 and leaves any pending join as it
        // is.
        if (!joined) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            return;
        }
        // The state listener is told about the stop right after the leave request is issued, not
        // when its callback completes.
        leaveVideoImp(toApiCallback(callback));
        if (this.stateListener != null) {
            this.stateListener.onVideoStopped(this);
        }
    }

    /**
     * Set the remote stream as the spotlight stream or set the local stream as the spotlight stream.
     *
     * @param stream                the remote stream or local stream, {@code Null} to cancel the spotlight
     * @param spotlightTrackCallback Notifies after completed the spotlight setting.
     */
    @Override
    public void setSpotlight(final VideoStream stream, final Callback<Void> spotlightTrackCallback) {
        if (!joined) {
            if (spotlightTrackCallback != null) {
                spotlightTrackCallback.onFailed(MeetErrorImpl.fromCode(260));
            }
            Log.e(LOG_TAG, "Set spotlight track failed because of invalid component");
            return ;
        }

        AVProvider.ApiCallback apiCallback = MeetVideoProvider.toApiCallback(spotlightTrackCallback);
        if(stream != null) {
            VideoTrack tmpTrack = (VideoTrack)stream;
            // A track missing from the map reports success without contacting AVProvider.
            if(!tracks.containsKey(tmpTrack.getParticipant().getParticipantId())) {
                Log.e(LOG_TAG, "setSpotlight, Can not find such track");
                if(spotlightTrackCallback != null) {
                    spotlightTrackCallback.onCompleted(null);
                }
                return;
            }
            avProvider.setSpotlight(tmpTrack.getParticipant().getParticipantId(), apiCallback);
            Log.i(LOG_TAG, "setSpotlight, Set spotlight to rosterID " + tmpTrack.getParticipant().getParticipantId());
            // spotlightTrack is updated as soon as the request is sent, before its callback
            // reports the outcome.
            spotlightTrack = tmpTrack;
        }else {
            avProvider.setSpotlight(null, apiCallback);
            Log.i(LOG_TAG, "setSpotlight, Cancle the spotlight");
            spotlightTrack = null;
        }
    }

    public void setStateListener(VideoProvider.StateListener l) {
        this.stateListener = l;
    }

    /**
     * While the session model is present, the message goes to its setPasscode with a fixed label
     * as the first argument; once leaveVideoImp clears the model, messages go to the log under a
     * fixed tag instead.
     */
    public void logVideo(String info) {
        if (this.liveSessionModel == null) {
            Log.w("ClientToServerLog", info);
        } else {
            this.liveSessionModel.setPasscode("MxVideoProviderImpl", info);
        }
    }

    /**
     * Tears down in an order the code depends on: joined is cleared first so the accessors refuse
     * work, and the board subscription is dropped so no pending join can restart. Tracks are
     * removed while avProvider still exists, because VideoTrack.cleanup returns early without
     * unrequesting views once the provider is gone. Only then is the video left, the shared
     * instance released and the remaining references dropped.
     */
    private void leaveVideoImp(final AVProvider.ApiCallback callback)
    {
        logVideo("leaveVideoImp");
        this.joined = false;

        if(this.sessionHelper != null) {
            this.sessionHelper.cleanup();
            this.sessionHelper = null;
        }

        removeAllTracks();

        if(this.avProvider != null) {
            this.avProvider.leaveVideo(callback);
            AVProvider.releaseInstance();
            this.avProvider = null;
        }

        if(this.localTrackHolder != null) {
            this.localTrackHolder = null;
        }

        if(spotlightTrack != null) {
            spotlightTrack = null;
        }

        // Drop the session references.
        liveSessionModel = null;
        session = null;
    }

    private void onPeerVideoBroadcasted(boolean broadcasted, String rosterId) {
        logVideo("onAVPeerVideoBroadcasted broadcasted=" + broadcasted + " rosterId=" + rosterId);
        if(liveSessionModel == null) {
            Log.w(LOG_TAG, "onAVPeerVideoBroadcasted, mLiveSessionModel == null!");
            return;
        }

        if(broadcasted) {
            // A broadcast for a roster id that is already tracked is ignored, so a repeated event
            // adds no second track.
            if(!tracks.containsKey(rosterId)){
                VideoTrack track = new VideoTrack(this);
                track.setStreamSource(VideoStream.StreamSource.Remote);
                track.setParticipant(liveSessionModel.getParticipantByUserId(rosterId));
                tracks.put(rosterId, track);
                // Notify the application...
                if(listener != null) {
                    Log.i(LOG_TAG, "onAVPeerVideoBroadcasted, onVideoTrackAdded rosterID=" + rosterId);
                    listener.onParticipantAdded(this, track);
                }
            }
        } else {
            // A stop for an unknown roster id is ignored.
            if(tracks.containsKey(rosterId)) {
                VideoTrack track = (VideoTrack) tracks.get(rosterId);
                tracks.remove(rosterId);

                // Notify the application...
                if(listener != null) {
                    Log.i(LOG_TAG, "onAVPeerVideoBroadcasted, onVideoTrackRemoved rosterID=" + rosterId);
                    listener.onVideoTrackRemoved(this, track);
                }
                track.cleanup();
            }
        }
    }
}
