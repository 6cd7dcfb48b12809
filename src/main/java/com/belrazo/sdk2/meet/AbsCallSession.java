/*
 * Base class for a call built on a MeetSession. It passes media and sharing requests to the
 * LiveMeetManager singleton and reports each result to an ApiCallback along with the current meet
 * session. The inCall flag starts true and turns false once the call becomes a meet, either
 * through switchToMeet after a successful invite or through notifyMeetStarted, and hangup and
 * endMeetIfAlone decide their actions from it. Meet event codes reach onSubscribeMeetEvent and are
 * mapped to onEvent, which tracks reconnecting; while that flag is set, notifyMeetStarted is held
 * in pendingTask and replayed on RECONNECTED. A timer started by onCallStarted calls the
 * subclass's onCallTimeout, and release stops the timer and cleans up the session.
 */
package com.belrazo.sdk2.meet;

import android.text.TextUtils;

import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.event.Settings2;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.CameraController;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbsCallSession implements CallSession, com.belrazo.sdk.common.EventListener<MeetSession.ReconnectState> {
    static final String TAG = "AbsCallSession";
    /**
     * 90 * 1000 = 90000 ms. It is used as both the first delay and the period, but the task stops
     * the timer on its first run, so each startTimer yields at most one onCallTimeout.
     */
    public static final int TIMEOUT = 90 * 1000; //milliseconds

    /**
     * Set only by checkReconnecting. It is run and cleared on RECONNECTED, and cleared by a
     * notifyMeetStarted that gets past the reconnect check.
     */
    protected Runnable pendingTask;
    private Timer timer;
    private TimerTask timerTask;

    protected CallSession.EventListener eventListener;
    protected MeetSession meetSession;
    /**
     * True from construction until switchToMeet or notifyMeetStarted clears it; nothing here sets
     * it back to true.
     */
    private boolean inCall;
    protected boolean reconnecting;
    /**
     * Set by hangup so that endMeetIfAlone leaves the meet alone while a hangup is already ending
     * it.
     */
    protected boolean hangingUp;
    /**
     * Only cleared here, when a screen share fails to start.
     */
    protected boolean screenSharing;

    /**
     * Creates a call session.
     *
     * @param meetSession An instance of MeetSession represents a meet session of the call session.
     */
    public AbsCallSession(MeetSession meetSession) {
        this.meetSession = meetSession;
        this.inCall = true;
    }

    /**
     * Creates the timer and task lazily, reusing any that still exist. Call stopTimer before
     * starting again, because java.util.Timer rejects a task that is already scheduled.
     */
    private void startTimer() {
        Log.i(TAG, "startTimer()");
        if (timer == null) {
            timer = new Timer("call_session_timer");
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Stops first, so the periodic schedule never fires a second time and a later
                    // startTimer gets a fresh Timer and task.
                    stopTimer();
                    onCallTimeout();
                }
            };
        }
        timer.schedule(timerTask, TIMEOUT, TIMEOUT);
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are nulled so that
     * startTimer builds new ones.
     */
    private void stopTimer() {
        Log.i(TAG, "stopTimer()");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void addUsers(List<User> users, final ApiCallback<MeetSession> callback) {
        Log.i(TAG, "addUsers() called with users size = {}, listener = {}", users.size(), callback);
        // The users list must be non-null because its size is logged. The callback is called
        // without a null check, so it is required. On success, switchToMeet runs before the
        // callback, so the caller already sees isInCall() as false.
        inviteUsers(users, null, null, null, false, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "inviteUsers() success.");
                switchToMeet();
                callback.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "inviteUsers() failed with errorCode = {}, errorMessage = {}.", error.getCode(), error.getMessage());
                callback.onError(error.getCode(), error.getMessage());
            }

        });
    }

    public abstract void onSessionEnded();

    protected void release() {
        // The timer is stopped before cleanup, so onCallTimeout cannot fire on a released session.
        // Nulling meetSession makes the later getters, counts, hangup and mute take their
        // no-session paths.
        stopTimer();
        if (meetSession != null) {
            meetSession.cleanup();
            meetSession = null;
        }
        this.reconnecting = false;
    }

    /**
     * Count the number of joined participants
     *
     * @return The number of joined participants.
     */
    protected int countJoinedParticipants() {
        // Returns 0 when the session or its participant list is null. Only JOINED participants
        // count: with three participants of which two are JOINED, the result is 2.
        if (meetSession == null)
            return 0;

        int count = 0;
        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            for (MeetParticipant p : participants) {
                if (p.getState() == MeetParticipant.MeetParticipantState.JOINED) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts every participant in any state, unlike countJoinedParticipants.
     */
    protected int countParticipants() {
        if (meetSession == null)
            return 0;

        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            return participants.size();
        }
        return 0;
    }

    protected void notifyMeetStarted() {
        Log.i(TAG, "notifyMeetStarted: mIsCall={}", isInCall());
        // After the first successful run inCall is false, so repeated calls stop here.
        if (!isInCall()) {
            Log.w(TAG, "notifyMeetStarted: not in call");
            return;
        }
        // if it's reconnecting now, delay this event!
        if (checkReconnecting()) {
            return;
        }
        pendingTask = null;
        inCall = false;
    }

    protected boolean endMeetIfAlone() {
        // Acts only while the session is still a call and not being hung up. Example: inCall, one
        // JOINED participant (1 < 2) and hangingUp false. A host in an active live meet with
        // MeetFeatures active posts a Settings2 event and gets false, and the meet keeps running;
        // anyone else ends or leaves the meet and gets true.
        if (meetSession != null && inCall) {
            int joinParticipants = countJoinedParticipants();
            if (joinParticipants < 2 && !hangingUp) {
                if (LiveMeetManager.getInstance().isInMeet() && LiveMeetManager.getInstance().isHost() && MeetFeatures.isActive()) {
                    Settings2 event = Settings2.createWithPriority(5001);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);
                    return false;
                } else {
                    meetSession.endOrLeaveMeet(null);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public MeetSession getMeetSession() {
        return meetSession;
    }

    @Override
    public User getPeer() {
        if (meetSession == null) {
            return null;
        }
        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants == null) {
            return null;
        }
        for (MeetParticipant mp : participants) {
            AudioComponentEntity roster = ((MeetParticipantImpl) mp).getSessionRoster();
            if (roster != null && !roster.isMyself()) {
                return new UserImpl(roster);
            }
        }

        return null;
    }

    /**
     * Arms the single timeout. Subclasses decide when the call counts as started.
     */
    protected void onCallStarted() {
        startTimer();
    }

    @Override
    public void hangup(final ApiCallback<String> callback) {
        Log.i(TAG, "hangup() called with listener = {}", callback);

        // Without a session the callback still completes with null, so callers waiting on hangup
        // are not left hanging.
        if (meetSession == null) {
            Log.w(TAG, "hangup: invalid meet session");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        // Set before ending, so that participant changes caused by the hangup do not also trigger
        // endMeetIfAlone.
        hangingUp = true;
        // Force-ends only while still a call and the live roster size equals MAX_PARTICIPANT_COUNT
        // (2). With two rosters in a call it uses forceEndMeet; after switchToMeet, or with three
        // rosters, it uses endOrLeaveMeet.
        if (inCall && (LiveMeetManager.getInstance().getRosters().size() == MAX_PARTICIPANT_COUNT)) {
            meetSession.forceEndMeet(callback);
        } else {
            meetSession.endOrLeaveMeet(callback);
        }
    }


    @Override
    public boolean isInCall() {
        return inCall;
    }

    @Override
    public void mute(boolean mute, ApiCallback<Void> listener) {
        // Without a session this does nothing and the listener is never called. Otherwise the
        // session must be a MeetSessionImpl because of the cast.
        Log.i(TAG, "mute() called with mute = {}, listener = {}", mute, listener);
        if (meetSession != null) {
            ((MeetSessionImpl) meetSession).mute(mute, listener);
        }
    }

    protected abstract void onCallTimeout();

    public void onSubscribeMeetEvent(MeetEventBus.MeetObjectEvent event) {
        // Codes other than the five handled here are ignored. The reconnect codes go through
        // onEvent, the same path as direct ReconnectState delivery.
        switch (event.getCode()) {
            case 257: // session ended
                onSessionEnded();
                break;
            case 265: // reconnecting
                onEvent(MeetSession.ReconnectState.RECONNECTING);
                break;
            case 264: // reconnected
                onEvent(MeetSession.ReconnectState.RECONNECTED);
                break;
            case 263: // reconnect failed
                onEvent(MeetSession.ReconnectState.RECONNECT_FAILED);
                break;
            case 266: // reconnect timeout
                onEvent(MeetSession.ReconnectState.RECONNECT_TIMEOUT);
                break;
        }
    }

    @Override
    public void setEventListener(CallSession.EventListener eventListener) {
        // Setting a null listener is the teardown path: it calls release. A non-null listener with
        // more than MAX_PARTICIPANT_COUNT joined participants (for example 3 > 2) treats the meet
        // as already started.
        this.eventListener = eventListener;

        if (this.eventListener == null) {
            release();
        } else {
            if (countJoinedParticipants() > CallSession.MAX_PARTICIPANT_COUNT) {
                //notify if meet already started
                notifyMeetStarted();
            }
        }
    }


    public void startBinderFilesSharing(String binderId, List<BoardFile> files, final ApiCallback<MeetSession> listener) {
        // Each sharing starter follows the same pattern: forward to LiveMeetManager, then report
        // the meet session on success or the MeetError code and message on failure. The listener
        // may be null.
        LiveMeetManager.getInstance().startBinderFilesSharing(binderId, files, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "onCompleted");
                if (listener != null)
                    listener.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startBinderFilesSharing() failed with errorCode = {}, errorMessage = {}.", error.getCode(), error.getMessage());
                if (listener != null)
                    listener.onError(error.getCode(), error.getMessage());
            }
        });
    }

    public void startDesktopFileSharing(Device device, Folder2 folder, UserBinder binder, final ApiCallback<MeetSession> listener) {
        LiveMeetManager.getInstance().startDesktopFileSharing(device, folder, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "onCompleted");
                if (listener != null)
                    listener.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startBinderFilesSharing() failed with errorCode = {}, errorMessage = {}.", error.getCode(), error.getMessage());
                if (listener != null)
                    listener.onError(error.getCode(), error.getMessage());
            }
        });
    }

    @Override
    public void startFileSharing(String filePath, final ApiCallback<MeetSession> listener) {
        Log.i(TAG, "startFileSharing() called with path = {}, listener = {}", filePath, listener);
        // Unlike the other sharing starters, this one calls the listener without a null check, so
        // a listener is required.
        LiveMeetManager.getInstance().startFileSharing(filePath, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "startFileSharing() success.");
                listener.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startFileSharing() failed with errorCode = {}, errorMessage = {}.", error.getCode(), error.getMessage());
                listener.onError(error.getCode(), error.getMessage());
            }
        });
    }

    public void startLocationSharing(String location, String latitude, long zoom, long theme, String color, Map<String, String> extras, final ApiCallback<MeetSession> listener) {
        LiveMeetManager.getInstance().startLocationSharing(location, zoom, theme, color, latitude, extras, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "onCompleted");
                if (listener != null)
                    listener.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startLocationSharing() failed with errorCode = {}, errorMessage = {}.", error.getCode(), error.getMessage());
                if (listener != null)
                    listener.onError(error.getCode(), error.getMessage());
            }
        });
    }

    @Override
    public void startMyVideo(final CameraController.CameraFacing cameraFacing, final ApiCallback<MeetSession> listener) {
        Log.i(TAG, "startMyVideo() called with VideoCaptureSource = {}, listener = {}", (cameraFacing != null ? cameraFacing.getCode() : null), listener);
        // A missing camera facing is reported as onError(0, null) without touching video state.
        if (cameraFacing == null) {
            if (listener != null)
                listener.onError(0, null);
            return;
        }

        // If the video session is already joined, the camera is turned on directly. Otherwise
        // joinVideo runs first and turnOnMyVideo runs only from its success callback, so a join
        // failure reports the error and never turns the camera on.
        if (LiveMeetManager.getInstance().isVideoJoined()) {
            LiveMeetManager.getInstance().turnOnMyVideo(cameraFacing, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "turnOnMyVideo(), success");
                    if (listener != null)
                        listener.onCompleted(meetSession);
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getCode(), error.getMessage());
                    if (listener != null)
                        listener.onError(error.getCode(), error.getMessage());
                }
            });
        } else {
            LiveMeetManager.getInstance().joinVideo(new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    LiveMeetManager.getInstance().turnOnMyVideo(cameraFacing, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.i(TAG, "turnOnMyVideo(), success");
                            if (listener != null)
                                listener.onCompleted(meetSession);
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getCode(), error.getMessage());
                            if (listener != null)
                                listener.onError(error.getCode(), error.getMessage());
                        }
                    });
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "joinVideo(), onFailed errorCode={}, errorMessage={}", error.getCode(), error.getMessage());
                    if (listener != null)
                        listener.onError(error.getCode(), error.getMessage());
                }
            });
        }
    }

    @Override
    public void startScreenSharing(final ApiCallback<MeetSession> listener) {
        Log.i(TAG, "startScreenSharing() called with listener = {}", listener);
        LiveMeetManager.getInstance().startScreenSharing(null, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "startScreenSharing() success");
                if (listener != null)
                    listener.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startScreenSharing() failed with errorCode = {}, errorMessage = {}", error.getCode(), error.getMessage());
                // Cleared on failure so the flag does not claim a share that never started;
                // nothing here sets it to true.
                screenSharing = false;
                if (listener != null)
                    listener.onError(error.getCode(), error.getMessage());
            }
        });
    }


    public void startVideoFileSharing(String location, String type, long zoom, long theme, String latitude, String color, long extras, final ApiCallback<MeetSession> listener) {
        LiveMeetManager.getInstance().startVideoFileSharing(location, type, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onCompleted");
                if (listener != null)
                    listener.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e(TAG, "startVideoFileSharing() failed with errorCode = {}, errorMessage = {}.", meetError.getCode(), meetError.getMessage());
                if (listener != null)
                    listener.onError(meetError.getCode(), meetError.getMessage());
            }
        });
    }

    public void startWebNoteSharing(String noteTitle, String noteId, final ApiCallback<MeetSession> listener) {
        Log.i(TAG, "startWebNoteSharing() called with path = {}, fileName = {}", noteTitle, noteId);
        LiveMeetManager.getInstance().startWebNoteSharing(noteTitle, noteId, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "startWebNoteSharing() success.");
                if (listener != null)
                    listener.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startWebNoteSharing() failed with errorCode = {}, errorMessage = {}.", error.getCode(), error.getMessage());
                if (listener != null)
                    listener.onError(error.getCode(), error.getMessage());
            }
        });
    }

    public void startWebUrlSharing(String location, String title, final ApiCallback<MeetSession> listener) {
        Log.i(TAG, "startWebUrlSharing: url={}, fileName={}", location, title);
        LiveMeetManager.getInstance().startWebUrlSharing(location, title, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "onCompleted");
                if (listener != null)
                    listener.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startWebUrlSharing() failed with errorCode = {}, errorMessage = {}.", error.getCode(), error.getMessage());
                if (listener != null)
                    listener.onError(error.getCode(), error.getMessage());
            }
        });
    }

    @Override
    public void startWhiteboardSharing(final ApiCallback<MeetSession> listener) {
        // The file name is the localized whiteboard label, an underscore, and the current
        // date-time formatted for the app context.
        final String filename = BinderSdkController.getLocalizedString(R.string.Whiteboard) + "_" + DateTimeUtil.formatCurrentDateTime(BinderSdkController.getAppContext());
        Log.i(TAG, "startWhiteboardSharing() called with listener = {}, filename = {}", listener, filename);
        LiveMeetManager.getInstance().startWhiteboardSharing(filename, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "startWhiteboardSharing() success");
                if (listener != null)
                    listener.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startWhiteboardSharing() failed with errorCode = {}, errorMessage = {}", error.getCode(), error.getMessage());
                if (listener != null)
                    listener.onError(error.getCode(), error.getMessage());
            }
        });
    }

    @Override
    public void switchToMeet() {
        // Only flips the flag. No listener is notified, and pendingTask is left as it is.
        inCall = false;
    }

    protected boolean checkReconnecting() {
        // Only one deferred task is kept: a second call while reconnecting overwrites the first
        // with an identical runnable. Returning true tells notifyMeetStarted to stop.
        if (reconnecting) {
            Log.w(TAG, "checkReconnecting: reconnecting...");
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    notifyMeetStarted();
                }
            };
            return true;
        }
        return false;
    }

    @Override
    public void onEvent(MeetSession.ReconnectState state) {
        switch (state) {
            case RECONNECTING:
                reconnecting = true;
                break;
            case RECONNECTED:
                // Cleared before running the pending task, so the replayed notifyMeetStarted
                // passes checkReconnecting instead of being deferred again.
                reconnecting = false;
                if (pendingTask != null) {
                    pendingTask.run();
                    pendingTask = null;
                }
                break;
            case RECONNECT_FAILED:
            case RECONNECT_TIMEOUT:
                // A failed or timed-out reconnect clears the flag but does not run or drop
                // pendingTask, so it waits for a later RECONNECTED or a notifyMeetStarted that
                // gets through.
                reconnecting = false;
                break;
        }
    }

    public void addUsers(List<String> emails, List<String> userIds, List<String> teamIds, final ApiCallback<MeetSession> listener) {
        // All three lists must be non-null because their sizes are logged, and the listener is
        // called without a null check. Success switches to meet mode the same way as the
        // User-based overload.
        Log.i(TAG, "addUsers() called with emails size = {}, userIds size = {}, teamIds size = {}, listener = {}", emails.size(), userIds.size(), teamIds.size(), listener);
        inviteUsers(null, emails, userIds, teamIds, false, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "inviteUsers() success.");
                switchToMeet();
                listener.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "inviteUsers() failed with errorCode = {}, errorMessage = {}.", error.getCode(), error.getMessage());
                listener.onError(error.getCode(), error.getMessage());
            }

        });
    }

    private void inviteUsers(List<User> users, List<String> emails, List<String> userIds, List<String> teamIds, boolean oneOnOneMeet, Callback<Void> callback) {
        // Builds fresh lists, so the invitee object never receives null even when all inputs are
        // null or empty.
        List<String> emailList = new ArrayList<>();
        List<String> userIdList = new ArrayList<>();
        List<String> teamIdList = new ArrayList<>();
        List<String> uniqueIds = new ArrayList<>();

        InviteesVO inviteesVO = new InviteesVO();
        if (users != null) {
            for (User user : users) {
                // Each user must be a UserImpl. Each user adds exactly one identifier, picked in
                // the order email, userId, uniqueId. A user with an empty email and userId "u1"
                // goes only into userIdList, and a user with none of the three is skipped.
                User2 user2 = ((UserImpl) user).getUserObject();
                String email = user2.getEmail();
                String userId = user2.getUserId();
                String uniqueId = user2.getUniqueId();

                if (!TextUtils.isEmpty(email)) {
                    emailList.add(email);
                } else if (!TextUtils.isEmpty(userId)) {
                    userIdList.add(userId);
                } else if (!TextUtils.isEmpty(uniqueId)) {
                    uniqueIds.add(uniqueId);
                }
            }
        }

        // Explicit emails, user ids and team ids are appended after the ones taken from users.
        // Duplicates are not removed.
        if (emails != null && emails.size() > 0) {
            emailList.addAll(emails);
        }

        if (userIds != null && userIds.size() > 0) {
            userIdList.addAll(userIds);
        }

        if (teamIds != null && teamIds.size() > 0) {
            teamIdList.addAll(teamIds);
        }

        inviteesVO.setEmails(emailList);
        inviteesVO.setUserIds(userIdList);
        inviteesVO.setTeamIds(teamIdList);
        inviteesVO.setUniqueIds(uniqueIds);

        LiveMeetManager.getInstance().inviteUsers(inviteesVO, null, callback);
    }
}
