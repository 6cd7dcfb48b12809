/*
 * Runs one user's VoIP audio in a meeting by wrapping the shared AudioController and passing its
 * events on to SDK listeners. initWith must run first: it stores the session objects and
 * subscribes a BoardEventSubscriber, whose audio signals start a parked join, leave audio, end it,
 * or mute and unmute the user. joinVoip reads the conference settings from the session, parking a
 * retry with a 15-second failure timer while they are absent, then creates the controller and
 * joins. The controller's Joined status sets componentValid, and the mute, DTMF and peer-control
 * calls check that flag. myAudioStatus tracks the local mute state, so onEnded can rejoin in that
 * state after onStopped released the controller; cleanup clears everything.
 */
package com.belrazo.meetsdk.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.audio.AudioConfig;
import com.belrazo.audio.AudioController;
import com.belrazo.audio.AudioErrorCode;
import com.belrazo.audio.AudioRoster;
import com.belrazo.audio.AudioRosterNetwork;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.service.BoardEventSubscriber;
import com.belrazo.binder.service.MeetSession2;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.Roster;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.session.SessionStateListener;
import com.belrazo.meetsdk.proxy.ConfigHolder;
import com.belrazo.meetsdk.proxy.ErrorBuilder;
import com.belrazo.mxtp.EdgeServerInfo;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtp.TPConfig;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioProviderImpl implements AudioProvider, SessionStateListener {
    /**
     * Tag for the com.belrazo.util.Log calls; logMessage logs under the class name instead.
     */
    private static final String TAG = "a";
    /**
     * Roster listener handed to joinVoip. It receives loaded, changed, participant, speaker and
     * error events from the controller listener, and onEnded reuses it when rejoining.
     */
    private Roster.RosterListener callback;
    private BinderSdkApi session;
    private Context context;
    /**
     * Only the controller's Joined status sets this to true, and cleanupAudio and cleanup clear
     * it. While it is false, mute, DTMF and peer calls fail with MeetErrorImpl.fromCode(260), and
     * getAudioStatus returns None.
     */
    private boolean componentValid = false;
    /**
     * Built once and passed to every controller instance, because createEventListener returns
     * early when it already exists.
     */
    private AudioController.OnACEventListener eventListener;
    private AudioController audioController;
    private BoardEventSubscriber audioConference;
    /**
     * None when the user is not in audio, and Mute or Unmute after a roster update or a successful
     * mute or unmute call. onEnded reads it to decide whether to rejoin and in which state.
     */
    private Participant.VideoStatus myAudioStatus = Participant.VideoStatus.None;
    private MeetSession2 sessionInteractor;
    /**
     * Holds at most one parked join. onAudioStarted fires and clears it, and the join timeout
     * clears it.
     */
    private ServerInfoListener serverInfoListener;
    private RosterListener rosterListener;
    /**
     * One-shot listener: notifyAudioEnded calls it and then clears it.
     */
    private AudioEndListener endListener;

    public AudioProviderImpl(Context context) {
        this.context = context;
    }

    /**
     * Releases the shared controller instance, resets componentValid and clears the presenter's
     * audio component status. Unlike cleanup, it keeps the session objects and myAudioStatus,
     * which is what lets onEnded rejoin later.
     */
    private void cleanupAudio() {
        logMessage("cleanupAudio mAudioController=" + audioController);
        if (audioController != null) {
            com.belrazo.util.Log.w(TAG, "cleanupAudio");
            AudioController.releaseInstance();
            audioController = null;
            componentValid = false;
        }
        if (sessionInteractor != null) {
            com.belrazo.util.Log.d(TAG, "cleanupAudio updateAudioComponentStatus to null");
            ((AudioComponentEntity) sessionInteractor.getPresenter()).setAudioComponentStatus(null);
        }
    }

    /**
     * The listener is built before getInstance because getInstance receives it. An exception is
     * only printed, and audioController keeps its previous value.
     */
    private void createAudioController() {
        try {
            createEventListener();
            audioController = AudioController.getInstance(context, eventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createEventListener() {
        if (null != eventListener) return;
        eventListener = new AudioController.OnACEventListener() {

            @Override
            public void onACActiveSpeakers(AudioController controller, long[] roster, String[] rosterId) {
                Log.i(TAG, "");
                logMessage("onACStreamActivedSpeakers speakers=" + Arrays.toString(rosterId));
                if (rosterId != null && rosterId.length != 0 && callback != null) {
                    List<Participant> participants = new ArrayList<Participant>();
                    for (int i = 0; i < rosterId.length; i++) {
                        participants.add(sessionInteractor.getParticipantByUserId(rosterId[i]));
                    }
                    callback.onParticipantsChanged(AudioProviderImpl.this, participants);
                }
            }

            @Override
            public void onACDeviceVolumeLevel(AudioController controller, long speaker, long micphone) {
                Log.i(TAG, "onACDeviceVolumeLevel speaker= " + speaker + " micphone=" + micphone);
            }

            @Override
            public void onACError(AudioController controller, AudioErrorCode errorCode) {
                Log.e(TAG, "onACError code=" + errorCode);
                logMessage("onACError code=" + errorCode);
                MeetError error = ErrorBuilder.mapError(MeetSdk.MediaType.Audio, 0, errorCode.getValue());
                notifyAudioEnded();
                if (null != callback) {
                    callback.onRosterError(AudioProviderImpl.this, error);
                }
            }

            @Override
            public void onACRosterNetworkInfo(AudioController controller, AudioRosterNetwork[] audioRosterNetworks) {
                // The size is logged before the null check below, and a null array logs as 0.
                com.belrazo.util.Log.d(TAG, "onACNetworkIndication mxRosterNetworks size= " + (audioRosterNetworks == null ? 0 : audioRosterNetworks.length));
                if (audioRosterNetworks == null || audioRosterNetworks.length <= 0) {
                    return;
                }

                // Builds one Speaker for each network entry whose ssrc resolves to a participant.
                // Unmatched entries are logged and skipped, so three entries with one unknown ssrc
                // give two speakers.
                ArrayList<Roster.Speaker> speakers = new ArrayList<Roster.Speaker>();
                Roster.Speaker speaker;
                for (int i = 0; i < audioRosterNetworks.length; ++i) {
                    speaker = new Roster.Speaker();
                    Participant participant = sessionInteractor.getParticipantById(audioRosterNetworks[i].ssrc);
                    if (participant != null) {
                        speaker.participant = participant;
                        NetworkQuality.fromCode(audioRosterNetworks[i].quality.getValue());
                        speakers.add(speaker);
                    } else {
                        com.belrazo.util.Log.e(TAG, "onACRostersNetwork can't find the participant! ssrc=" + audioRosterNetworks[i].ssrc);
                    }
                }
                // Runs even when no entry matched, in which case the speakers list is empty.
                if (null != callback) {
                    callback.onSpeakersChanged(AudioProviderImpl.this, speakers);
                }
            }

            @Override
            public void onACRostersLeft(AudioController controller, final List<AudioRoster> rosters) {
                com.belrazo.util.Log.d(TAG, "onACRosterLeft roster" + rosters + " mLiveSessionInteractor=" + sessionInteractor);
                logMessage("onACRosterLeft roster" + rosters + " mLiveSessionInteractor=" + sessionInteractor);
                if (null != rosterListener) {
                    rosterListener.onRostersLeft(rosters);
                }
                for (AudioRoster r : rosters) {
                    // The controller's SSRC identifies the local user among the roster entries.
                    if (audioController.getSSRC() == r.ssrc) {
                        logMessage("onACRosterLeft selfAudio status changed to left ");
                        myAudioStatus = Participant.VideoStatus.None;
                        break;
                    }
                }
            }

            @Override
            public void onACRostersUpdated(AudioController controller, List<AudioRoster> rosters, long mixerVolume) {
                com.belrazo.util.Log.d(TAG, "onACRosterUpdated roster count:" + rosters.size() + " mLiveSessionInteractor="
                        + sessionInteractor);
                logMessage("onACRosterUpdated roster count:" + rosters.size() + " mLiveSessionInteractor="
                        + sessionInteractor);
                if (null != rosterListener) {
                    rosterListener.onRostersUpdated(rosters);
                }
                for (AudioRoster r : rosters) {
                    if (audioController.getSSRC() == r.ssrc) {
                        logMessage("onACRosterUpdated selfAudio status changed r.isMuted=" + r.isMuted);
                        myAudioStatus = r.isMuted ? Participant.VideoStatus.Mute : Participant.VideoStatus.Unmute;
                        break;
                    }
                }
            }

            @Override
            public void onACStatusNotification(AudioController controller, AudioController.AudioSessionState status) {
                // Joined marks the component valid and reports the roster as loaded. Joining
                // reports a roster change. Left clears the local status and fires the end
                // listener. Leaving only logs.
                switch (status) {
                    case Joined:
                        com.belrazo.util.Log.w(TAG, "onACStatusNotification Joined ");
                        logMessage("onACStatusNotification joined");
                        // The flag is set before onRosterLoaded runs, so the listener can already
                        // issue mute or peer calls from inside that callback.
                        componentValid = true;
                        if (null != callback) {
                            callback.onRosterLoaded(AudioProviderImpl.this);
                        }
                        break;
                    case Joining:
                        com.belrazo.util.Log.i(TAG, "onACStatusNotification Joining");
                        if (null != callback) {
                            callback.onRosterChanged(AudioProviderImpl.this);
                        }
                        break;
                    case Left:
                        com.belrazo.util.Log.i(TAG, "onACStatusNotification Left");
                        logMessage("onACStatusNotification Left");
                        // The status is cleared before the end notice, so a later onEnded will not
                        // rejoin a conference that was left.
                        myAudioStatus = Participant.VideoStatus.None;
                        notifyAudioEnded();
                        break;
                    case Leaving:
                        com.belrazo.util.Log.i(TAG, "onACStatusNotification leaving");
                        // do nothing
                        break;
                }
            }
        };

    }

    /**
     * Because the listener is cleared after one call, the end paths (controller error, Left
     * status, leave result, conference end) report at most once for each setEndListener.
     */
    private void notifyAudioEnded() {
        if (null != endListener) {
            endListener.onAudioEnded(this);
            endListener = null;
        }
    }

    /**
     * Fills the transport config from values stored in the session under the current passcode, and
     * takes the roster id from the presenter's participant id. session and sessionInteractor come
     * from initWith, so that call must come first.
     */
    private AudioConfig buildAudioConfig() {
        AudioConfig config = new AudioConfig();
        String passcode = sessionInteractor.getPasscode();
        config.tpConfig.meetId = session.getStringValue(passcode, "", "audio_conf_id");
        config.tpConfig.token = session.getStringValue(passcode, "", "audio_conf_token");
        config.tpConfig.serverAddr = session.getStringValue(passcode, "", "audio_conf_server_name");

        String url = session.getStringValue(passcode, "", "audio_conf_server_url");
        logMessage("Audio server url: " + url);
        config.tpConfig.serverUrl = url;
        config.tpConfig.rosterId = sessionInteractor.getPresenter().getParticipantId();
        // Ports are read as long values and narrowed to int.
        config.tpConfig.udpPort = (int) session.getLongValue(passcode, "", "audio_udp_port");
        config.tpConfig.tcpPort = (int) session.getLongValue(passcode, "", "audio_tcp_port");
        // Expected to hold a JSON array of objects with availability_Zone, server_addr, port and
        // tcp_port keys. Each object becomes one edge server in tpConfig.
        String edgeServers = session.getStringValue(passcode, "", "audio_edge_servers");
        config.tpConfig.zone = session.getStringValue(passcode, "", "user_zone");
        config.tpConfig.fingerprint = session.getStringValue(passcode, "", "fingerprint");
        Log.i(TAG, "QueryAudioConfInfo and zone is " + config.tpConfig.zone);
        // After the loop this holds the last parsed edge server, which the debug message below
        // prints. With no edge servers it stays a blank instance.
        EdgeServerInfo edgeServerInfo;
        // A fresh EdgeServerInfo is created for every array element, so each addEdgeServer call
        // receives its own object.
        edgeServerInfo = new EdgeServerInfo();
        // A null or empty string adds no edge servers.
        if (!TextUtils.isEmpty(edgeServers)) {
            try {
                JSONArray edgeArray = new JSONArray(edgeServers);
                for (int i = 0; i < edgeArray.length(); i++) {
                    JSONObject edge = edgeArray.getJSONObject(i);
                    edgeServerInfo = new EdgeServerInfo();
                    edgeServerInfo.avaiabilityZone = edge.getString("availability_Zone");
                    edgeServerInfo.serverAddr = edge.getString("server_addr");
                    edgeServerInfo.udpPort = edge.getInt("port");
                    edgeServerInfo.tcpPort = edge.getInt("tcp_port");
                    config.tpConfig.addEdgeServer(edgeServerInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The conference token is masked so it does not end up in the logs.
        String audioConfDebugMessage = String.format("queryAudioConfInfo meetId=%s, token=%s, " +
                        "serverAddr=%s, zone=%s, rosterId=%s edgeServer=%s", config.tpConfig.meetId,
                "***",
                config.tpConfig.serverAddr, config.tpConfig.zone, config.tpConfig.rosterId, edgeServerInfo);
        Log.d(TAG, audioConfDebugMessage);
        logMessage(audioConfDebugMessage);
        return config;
    }

    /**
     * Copies every field of the configured proxy into a new NetworkProxy. It returns null when no
     * proxy is configured or its host is empty, and joinVoip passes that result straight to
     * joinAudio.
     */
    private NetworkProxy buildNetworkProxy() {
        NetworkProxy proxy = null;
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
        return proxy;
    }

    /**
     * Server info counts as ready when either audio_conf_address or audio_conf_server_url is
     * non-empty. joinVoip waits only when both are empty.
     */
    private boolean isServerInfoNotReady() {
        String serverAddress = session.getStringValue(sessionInteractor.getPasscode(), "", "audio_conf_address");
        String serverUrl = session.getStringValue(sessionInteractor.getPasscode(), "", "audio_conf_server_url");
        logMessage("serverInfoNotReady(): serverAddress is " + serverAddress + ", serverUrl=" + serverUrl);
        com.belrazo.util.Log.d(TAG, "serverInfoNotReady(): serverAddress={}, serverUrl={}", serverAddress, serverUrl);
        return TextUtils.isEmpty(serverAddress) && TextUtils.isEmpty(serverUrl);
    }

    /**
     * Passes messages to sessionInteractor.setPasscode, tagged with the class name, while a
     * session is attached. Otherwise it writes a warning log, which covers calls made after
     * cleanup has nulled sessionInteractor.
     */
    public void logMessage(String msg) {
        if (sessionInteractor != null) {
            sessionInteractor.setPasscode("AudioProviderImpl", msg);
        } else {
            com.belrazo.util.Log.w("AudioProviderImpl", msg);
        }
    }

    public boolean isComponentValid() {
        return componentValid;
    }

    /**
     * Only logs; this callback does not touch audio.
     */
    @Override
    public void onStarted() {
        logMessage("onSessionReconnectingTimeout ");
    }

    /**
     * Releases the controller but keeps myAudioStatus, session and callback, which onEnded needs
     * to rejoin.
     */
    @Override
    public void onStopped() {
        logMessage("onSessionReconnecting ");
        cleanupAudio();
    }

    /**
     * Rejoins when the user was in audio, keeping the previous mute state: Mute gives muted true,
     * and Unmute gives false. No result callback is passed, and the last roster listener is
     * reused.
     */
    @Override
    public void onEnded() {
        logMessage("onSessionReconnected mMyAudioStatus=" + myAudioStatus);
        if (myAudioStatus != Participant.VideoStatus.None) {
            JoinConfig joinConfig = new JoinConfig();
            joinConfig.muted = (myAudioStatus == Participant.VideoStatus.Mute);
            joinVoip(joinConfig, callback, null);
        }
    }

    /**
     * An invalid component only logs a warning and does not stop the leave. With no controller
     * nothing happens, and the callback is never called.
     */
    @Override
    public void close( final Callback<Void> callback) {
        Log.i(TAG, "quitVoip mAudioController=" + audioController);
        logMessage("quitVoip mAudioController=" + audioController);
        if (!componentValid) {
            com.belrazo.util.Log.w(TAG, "quitVoip failed because of invalid component");
        }

        if (audioController != null) {
            // Both outcomes fire the end listener. The callback, when given, is completed with
            // null; with no callback the code runs full cleanup instead.
            audioController.leaveAudio(new AudioController.ApiCallback() {
                @Override
                public void onFailed(AudioErrorCode errorCode) {
                    logMessage("quitVoip failed with errorCode=" + errorCode);
                    notifyAudioEnded();
                    if (null != callback) {
                        callback.onCompleted(null);
                    } else {
                        cleanup();
                    }

                }

                @Override
                public void onSuccess() {
                    logMessage("quitVoip successfully");
                    notifyAudioEnded();
                    if (null != callback) {
                        callback.onCompleted(null);
                    } else {
                        cleanup();
                    }
                }
            });
        }
    }

    @Override
    public void stopListening(final Callback<Void> callback) {
        com.belrazo.util.Log.w(TAG, "muteSelf callback=" + callback);
        logMessage("muteSelf()");

        if (!componentValid) {
            if (null != callback) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            com.belrazo.util.Log.e(TAG, "muteSelf failed because of invalid component");
            logMessage("muteSelf failed because of invalid component");
            return;
        }

        audioController.muteSelf(new AudioController.ApiCallback() {
            @Override
            public void onFailed(AudioErrorCode errorCode) {
                logMessage("MuteSelf Failed with error code=" + errorCode);
                if (null != callback) {
                    callback.onFailed(null);
                }
            }

            @Override
            public void onSuccess() {
                logMessage("MuteSelf successfully!");
                // On success the mute is recorded locally and on the presenter's audio component,
                // so a later rejoin from onEnded starts muted.
                myAudioStatus = Participant.VideoStatus.Mute;
                if (sessionInteractor != null && sessionInteractor.getPresenter() != null) {
                    com.belrazo.util.Log.d(TAG, "muteSelf updateAudioComponentStatus to Mute");
                    ((AudioComponentEntity) sessionInteractor.getPresenter()).setAudioComponentStatus(Participant.VideoStatus.Mute);
                }
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * Full teardown: it releases the controller, cleans up and drops the conference subscriber,
     * resets the local status and detaches the session. initWith must be called again before the
     * next join.
     */
    public void cleanup() {
        Log.i(TAG, "cleanup");
        logMessage("cleanup Audio Controller");
        componentValid = false;
        // This runs while sessionInteractor is still set, because cleanupAudio uses it to clear
        // the presenter status before the field is nulled below.
        cleanupAudio();
        if (null != audioConference) {
            audioConference.cleanup();
            audioConference = null;
        }
        myAudioStatus = Participant.VideoStatus.None;
        sessionInteractor = null;
        session = null;
    }

    @Override
    public void startListening(final Callback<Void> callback) {

        com.belrazo.util.Log.w(TAG, "unmuteSelf mComponentValid=" + componentValid);
        logMessage("unmuteSelf mComponentValid=" + componentValid);
        if (!componentValid) {
            if (null != callback) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            com.belrazo.util.Log.e(TAG, "unmuteSelf failed because of invalid component");
            logMessage("unmuteSelf failed because of invalid component");
            return;
        }
        audioController.unmuteSelf(new AudioController.ApiCallback() {
            @Override
            public void onFailed(AudioErrorCode errorCode) {
                logMessage("unmuteSelf failed with errorCode=" + errorCode);
                if (null != callback) {
                    // An unmute failure is reported through onFailed with the mapped error.
                    callback.onFailed(ErrorBuilder.mapError(MeetSdk.MediaType.Audio, 0, errorCode.getValue()));
                }

            }

            @Override
            public void onSuccess() {
                logMessage("unmuteSelf onSuccess");
                myAudioStatus = Participant.VideoStatus.Unmute;
                if (sessionInteractor != null && sessionInteractor.getPresenter() != null) {
                    com.belrazo.util.Log.d(TAG, "unmuteSelf updateAudioComponentStatus to Unmute");
                    ((AudioComponentEntity) sessionInteractor.getPresenter()).setAudioComponentStatus(Participant.VideoStatus.Unmute);
                }
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * Sends one DTMF character. The Boolean result is true when the controller accepts it, and
     * false when the controller is missing or reports failure. An invalid component fails instead
     * with code 260.
     */
    public void sendDtmf(final char dtmf, final Callback<Boolean> callback) {
        com.belrazo.util.Log.w(TAG, "sendDTMF " + dtmf);
        logMessage("sendDTMF " + dtmf);

        if( !componentValid) {
            if(null != callback) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            com.belrazo.util.Log.e(TAG, "sendDTMF failed because of invalid component");
            return;
        }
        if (audioController == null) {
            if (null != callback) {
                com.belrazo.util.Log.w(TAG, "sendDTMF but mAudioController == null");
                callback.onCompleted(false);
            }
            return;
        }
        audioController.sendDTMF(dtmf, new AudioController.ApiCallback() {
            @Override
            public void onFailed(AudioErrorCode errorCode) {

                if (null != callback) {
                    callback.onCompleted(false);
                }
            }

            @Override
            public void onSuccess() {
                if (null != callback) {
                    callback.onCompleted(true);
                }
            }
        });
    }

    /**
     * Hook that joinVoip parks until the conference reports that audio has started.
     */
    private interface ServerInfoListener {
        void onServerInfoReady();
    }

    /**
     * Must run before joinVoip or any other call that reads the session or sessionInteractor.
     * Subscribes to this passcode's conference audio events.
     */
    public void initWith(BinderSdkApi session, MeetSession2 sessionInteractor) {
        Log.d(TAG, "initWith sessionInteractor=" + sessionInteractor);
        this.session = session;
        this.sessionInteractor = sessionInteractor;
        audioConference = new BoardEventSubscriber(this.session, this.sessionInteractor.getPasscode());
        audioConference.setAudioListener(new BoardEventSubscriber.AudioListener() {
            @Override
            public void onAudioStarted() {
                logMessage("onAudioConfStarted");
                // Fires the parked join once and clears it, so the pending timeout runnable finds
                // null and reports no failure.
                if (null != serverInfoListener) {
                    serverInfoListener.onServerInfoReady();
                    serverInfoListener = null;
                }
            }

            @Override
            public void onAudioUpdated() {
                logMessage("onAudioConfUpdated: audio server failed-over");
                // Passing null makes the leave result run cleanup, which also cleans up this
                // subscriber and detaches the session.
                close(null);
            }

            @Override
            public void onAudioEnded() {
                com.belrazo.util.Log.w(TAG, "onAudioConfEnded");
                logMessage("onAudioConfEnded");
                notifyAudioEnded();
            }

            @Override
            public void onAudioMuted() {
                Log.i(TAG, "onAudioMutedByHost audio muted by host!");
                logMessage("onAudioMutedByHost");
                // Mute and unmute from the host run the normal self-mute paths with no callback.
                // They are ignored before Joined because of the componentValid check.
                stopListening(null);
            }

            @Override
            public void onAudioUnmuted() {
                Log.i(TAG, "onAudioMutedByHost audio unmuted by host!");
                startListening(null);
            }
        });
        audioConference.subscribe();
    }

    /**
     * Runs the controller's muteAll. It fails with code 260 before Joined, reports controller
     * failures with a null error, and reports success as true.
     */
    public void muteAll(final Callback<Boolean> callback) {
        logMessage("muteAll()");
        if (!isComponentValid()) {
            if (null != callback) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            logMessage("muteAll component is invalid");
            return;
        }
        audioController.muteAll(new AudioController.ApiCallback() {
            @Override
            public void onFailed(AudioErrorCode errorCode) {
                logMessage("muteAll failed with errorCode=" + errorCode);
                if (null != callback) {
                    callback.onFailed(null);
                };
            }

            @Override
            public void onSuccess() {
                logMessage("muteAll onSuccess");
                if (null != callback)
                  callback.onCompleted(true);
            }
        });

    }

    /**
     * Follows the muteAll pattern for a single roster id.
     */
    public void unmutePeer(String peerId, final Callback<Boolean> callback) {
        logMessage("unmutePeer() rosterIds=" + peerId);
        if (!isComponentValid()) {
            if (null != callback) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            logMessage("unmutePeer component is invalid");
            return;
        }
        audioController.unmutePeer(peerId, new AudioController.ApiCallback() {
            @Override
            public void onFailed(AudioErrorCode errorCode) {
                if (null != callback) {
                    callback.onFailed(null);
                };
                logMessage("unmutePeer failed code=" + errorCode);
            }

            @Override
            public void onSuccess() {
                if (null != callback)
                callback.onCompleted(true);
            }
        });
    }

    /**
     * Returns 0 when no controller exists. Otherwise it returns the controller's SSRC, the value
     * that the roster callbacks compare to find the local user.
     */
    public Long getSsrc() {
        if (audioController != null)
            return audioController.getSSRC();
        return 0L;
    }

    /**
     * Must be set again after each end notice, because notifyAudioEnded clears the listener once
     * it has fired.
     */
    public void setEndListener(AudioEndListener listener) {
        this.endListener = listener;
    }

    public void setRosterListener(RosterListener listener) {
        this.rosterListener = listener;
    }

    /**
     * The joinConfig argument is dereferenced before any other check, so it must not be null. The
     * join result goes to cb; controller errors are mapped through ErrorBuilder. componentValid is
     * set later by the Joined status, not by onSuccess.
     */
    public void joinVoip(final JoinConfig joinConfig, final Roster.RosterListener listener, final Callback<Void> cb) {
        Log.i(TAG, "joinVoip cfg=" + joinConfig + " callback=" + cb);
        logMessage("joinVoip cfg=" + joinConfig.toString());
        if (isServerInfoNotReady()) {

            // Retry once the audio conference reports its server info, or fail after 15 seconds.
            logMessage("joinVoip Server Information isn't ready, set a timer!");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    logMessage("joinVoip timeout to get Server information");
                    if (null != serverInfoListener) {
                        if (null != cb) {
                            cb.onFailed(MeetErrorImpl.fromCode(1025));
                        }
                        serverInfoListener = null;
                    }
                }
            };

            (new Handler(Looper.getMainLooper())).postDelayed(runnable, 15 * 1000);
            // Only the first waiting call parks a retry. A second call made while waiting keeps
            // the first call's config and callbacks in the retry.
            if (null == serverInfoListener) {
                serverInfoListener = new ServerInfoListener() {
                    @Override
                    public void onServerInfoReady() {
                        joinVoip(joinConfig, listener, cb);
                    }
                };
            }
        } else {
            AudioConfig audioConfig = buildAudioConfig();
            // The roster callback is replaced before the controller is created, so events from
            // this join reach the new listener.
            callback = listener;
            audioConfig.bJoinMuted = joinConfig.muted;
            // The controller is created on first use and reused afterwards. cleanupAudio nulls it,
            // so a rejoin after onStopped creates it again.
            if (null == audioController) {
                logMessage("joinVoip initialize AudioController");
                createAudioController();
            }

            audioController.joinAudio(audioConfig, buildNetworkProxy(), new AudioController.ApiCallback() {
                @Override
                public void onFailed(AudioErrorCode errorCode) {
                    logMessage("joinVoip failed with errorCode=" + errorCode);
                    if (null != cb) {
                        MeetError error = ErrorBuilder.mapError(MeetSdk.MediaType.Audio, 0, errorCode.getValue());
                        cb.onFailed(error);
                    }
                }

                @Override
                public void onSuccess() {
                    if (null != cb)
                        cb.onCompleted(null);
                }
            });
        }
    }

    public void mutePeer(String peerId, final Callback<Boolean> callback) {
        logMessage("mutePeer() rosterIds=" + peerId);
        if (!isComponentValid()) {
            if (null != callback) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            };
            logMessage("mutePeer component is invalid");
            return;
        }
        audioController.mutePeer(peerId, new AudioController.ApiCallback() {
            @Override
            public void onFailed(AudioErrorCode errorCode) {
                if (null != callback) {
                    callback.onFailed(null);
                };
                logMessage("mutePeer failed code=" + errorCode);
            }

            @Override
            public void onSuccess() {
                if (null != callback)
                callback.onCompleted(true);
            }
        });
    }

    /**
     * Returns None when there is no controller or the component is not valid. Otherwise it maps
     * the controller's status for the roster id: Unmuted gives Unmute, Muted gives Mute, and
     * NotJoin or any other value gives None.
     */
    public Participant.VideoStatus getAudioStatus(String rosterId) {
        logMessage("getAudioStatus roster=" + rosterId + " mAudioController=" + audioController);

        if (audioController == null || !isComponentValid()) {
            return Participant.VideoStatus.None;
        } else {
            AudioController.AudioStatus status = audioController.getAudioStatusById(rosterId);
            switch (status) {
                case Unmuted: {

                    return Participant.VideoStatus.Unmute;
                }
                case Muted:
                    return Participant.VideoStatus.Mute;
                case NotJoin:
                    return Participant.VideoStatus.None;
                default:
                    break;
            }
            ;
            return Participant.VideoStatus.None;
        }
    }
}
