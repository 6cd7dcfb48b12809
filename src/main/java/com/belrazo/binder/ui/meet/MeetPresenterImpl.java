/*
 * Acts as the presenter between a meet screen and the LiveMeetManager singleton. View actions
 * become manager calls: share, mute, video, lock, invite, leave. Most of them show progress and
 * clear it in the async callback. Results come back through three routes: the Otto-style
 * MeetEventBus and DefaultHolders, registered in bindModel; greenrobot EventBus, registered in
 * attachView; and audio-route callbacks. Each of these forwards updates to the view, which may be
 * null at any time. An optional CallSession adds peer display, DTMF, hangup and call-state syncing
 * for audio and PBX calls. The expected order is bindModel, attachView, detachView, then cleanup,
 * which removes all registrations.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.ChatFileCreator;
import com.belrazo.binder.service.ChatSender;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.PageRepository;
import com.belrazo.binder.service.PresenceManager.PresenceData;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.event.Settings2;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.call.ContactManager;
import com.belrazo.binder.ui.call.session.CallSessionHolder;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.files.ItemLoader;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.binder.ui.vo.ItemDetail;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.core.audio.AudioSession;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionInfo;
import com.belrazo.meetsdk.session.MeetSessionApi;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.AudioCallSessionImpl;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

/**
 * Besides the meet presenter contract, implements ItemLoader through loadItems, which lists the
 * elements of a page.
 */
public class MeetPresenterImpl implements MeetPresenter<MeetView>, ItemLoader {
    private static final String TAG = "f";
    /**
     * Set in bindModel. The 1030 payload event reads it with no null check to skip joining video
     * in the background, so bindModel must run before that event is handled.
     */
    private ForegroundTracker commonHelper;
    /**
     * Created in bindModel and pointed at the current meet binder through resendMessage.
     */
    private ChatSender binderHelper;
    /**
     * Null before attachView and after detachView. Async callbacks can finish in either state, so
     * the callbacks check it before any view call.
     */
    private MeetView view;
    private List<String> inviteeIds = new ArrayList<>();
    /**
     * Passes the Bluetooth flag, speaker flag and update flag to the view while one is attached.
     * It is added to the audio session in attachView when my roster entry is in the VoIP channel,
     * added on audio event 1794 and removed on 1795. Because it is one final instance, the object
     * removed is the same one that was added.
     */
    private final AudioSession.RouteChangeListener audioCallback =
            new AudioSession.RouteChangeListener() {
                @Override
                public void onRouteChanged(boolean audioBtOn, boolean audioSpeakerOn, boolean update) {
                    if (null != view) {
                        view.updateAudioRoute(audioBtOn, audioSpeakerOn, update);
                    }
                }
            };
    /**
     * Null when the no-argument constructor is used. The meet path then runs alone: peer display,
     * DTMF, hangup and call-state syncing all return early or skip.
     */
    private final CallSession callSession;

    public MeetPresenterImpl() {
        // Delegates with a null call session, for a plain meet with no audio or PBX call.
        this(null);
    }

    public MeetPresenterImpl(CallSession callSession) {
        this.callSession = callSession;
    }

    @Override
    public void attachView(MeetView meetView) {
        this.view = meetView;
        Log.i(TAG, "onViewCreate()");

        // Both checks use instanceof, so each is false when callSession is null. A true result
        // therefore guarantees a non-null session for the getCallState call below.
        boolean isAudioCall = isAudioCall();
        boolean isPbxCall = isPbxCall();

        if (isAudioCall || isPbxCall) {
            // The audio type is tested first, so a session matching both types gets the audio-peer
            // display.
            if (isAudioCall) {
                showMxAudioPeerInfo();
            } else if (isPbxCall) {
                showPbxPeerInfo();
            }

            view.onCallStateChanged(callSession.getCallState());
        }

        // The rest of the set-up applies only to a live meet; otherwise the view is told straight
        // away that the meet has ended.
        if (LiveMeetManager.getInstance().isMeetActive()) {
            String meetPin = LiveMeetManager.getInstance().getTopic();
            view.setTopic(meetPin);

            MeetSdk.RecordingState meetStatus = LiveMeetManager.getInstance().getMeetRecordingState();
            view.setRecordingState(meetStatus);
            // setHost receives isRecording(), which returns the manager's organizer flag.
            view.setHost(isRecording());
            AudioComponentEntity entity = getMeetEntity();
            view.updateMyself(entity);

            // A badge failure here is only printed. The chat-event handler instead clears the
            // unread count when the same exception occurs.
            try {
                view.setChatBadge(LiveMeetManager.getInstance().getUnreadChatCount());
            } catch (MeetView.ChatBadgeException e) {
                e.printStackTrace();
            }

            Binder2 binder = LiveMeetManager.getInstance().getBinderObject();
            // The owner is checked as well, because the value passed on is the owner's org id.
            if (null != binder && binder.getOwner() != null) {
                view.setOrgId(binder.getOwner().getOrgId());
            }

            view.setMeetName(LiveMeetManager.getInstance().getMeetName());
            view.setShareButtonVisible(isVideoOn());
            // Starts as off. It is set on only in the connected-with-audio branch below, or from
            // the live audio state once file sharing is joined.
            view.setMyAudioOn(false);
            // Three cases. Connected with my audio off and no screen share joined: offer the
            // pending share, or try to join one. Connected with audio on: show audio as on. Not
            // connected: join file sharing, but only if it has already started.
            if (isConnected()) {
                if (!isAudioOn()) {
                    if (!LiveMeetManager.getInstance().isScreenShareJoined()) {
                        // An existing screen-share object leads to a join prompt in the view
                        // rather than an automatic join.
                        if (null != LiveMeetManager.getInstance().getScreenShare()) {
                            view.showJoinScreenShare();
                        } else {
                            LiveMeetManager.getInstance().joinScreenShare(new Callback<Void>() {
                                @Override
                                public void onFailed(MeetError error) {
                                    if (null == view) {
                                        return;
                                    }
                                    // Only failure code 520 shows the no-active-screen-share
                                    // message; other failures are dropped.
                                    if (520 == error.getCode()) {
                                        view.showError(BinderSdkController.getLocalizedString(R.string.There_Are_No_Active_Screen_Share_Sessions_To_Join));
                                    }
                                }

                                @Override
                                public void onCompleted(Void c_) {
                                }
                            });
                        }
                    }
                } else {
                    view.setMyAudioOn(true);
                }
            } else {
                // isHost() reports whether file sharing has started, so this joins a running file
                // share and then refreshes the audio toggle from the live audio state.
                if (isHost()) {
                    Log.d(TAG, "onViewCreate fileSharing is started, join it");
                    LiveMeetManager.getInstance().joinFileSharing(new Callback<Void>() {
                        @Override
                        public void onCompleted(Void c_) {
                            if (null != view) {
                                view.onFileSharingStarted();
                                view.setMyAudioOn(isAudioOn());
                            }
                        }

                        @Override
                        public void onFailed(MeetError error) {
                        }
                    });
                }
            }

            // Route updates are wanted only when my roster entry is in the VoIP channel.
            // notifyRouteChanged is called right after adding the listener, so the newly added
            // listener can receive the current route.
            if (LiveMeetManager.getInstance().getMyRoster() != null && LiveMeetManager.getInstance().getMyRoster().isInVoipChannel()) {
                AudioSession audio = LiveMeetManager.getInstance().getAudioSession();
                if (audio != null) {
                    audio.addRouteListener(audioCallback);
                    audio.notifyRouteChanged();
                }
            }
        } else {
            view.onMeetEnded();
        }

        // Registration happens on each attach but unregistering only in cleanup. On a repeat
        // attach greenrobot EventBus throws for an already registered subscriber, and the empty
        // catch lets attachView finish. Registering also delivers the latest sticky Settings2 at
        // once.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void bindModel(Void unused) {
        // Subscribes the @com.squareup.otto.Subscribe handlers. They stay registered, along with
        // DefaultHolders below, until cleanup, whatever attach and detach do.
        MeetEventBus.register(this);

        DefaultHolders.getDefaultHolder().register(this);
        // Must be set before a 1030 payload event is handled, because that handler dereferences
        // it.
        commonHelper  = ForegroundTracker.getInstance((Application) BinderSdkController.getAppContext());
        binderHelper = new ChatFileCreator();
        // Binds the chat sender to the meet binder. With no binder, only an error is logged and
        // the sender stays unbound.
        if (LiveMeetManager.getInstance().getBinderObject() != null) {
            binderHelper.resendMessage(LiveMeetManager.getInstance().getBinderObject());
        } else {
            Log.e("LiveMeetPresenterImpl", "binderObject is null!");
        }
    }

    @Override
    public void detachView() {
        Log.i(TAG, "onViewDestroy()");
        // Drops only the view reference. All bus subscriptions stay active, so events arriving now
        // are still handled, and the null checks skip their view updates.
        this.view = null;
    }

    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup: ");

        // Undoes both bindModel registrations and the attachView EventBus registration. The sticky
        // Settings2 is removed so a later subscriber does not receive the stale event from this
        // session.
        MeetEventBus.unregister(this);
        DefaultHolders.getDefaultHolder().unregister(this);
        EventBus.getDefault().removeStickyEvent(Settings2.class);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isAudioMuted() {
        Participant user = LiveMeetManager.getInstance().getMyself();
        return null != user && (user.getVideoStatus() != Participant.VideoStatus.None || user.getAudioStatus() != Participant.AudioStatus.None);
    }

    @Override
    public boolean isRecording() {
        // Returns the organizer flag. attachView, canRecord, isLocked, inviteContacts and the
        // call-connected handler all use this meaning.
        return LiveMeetManager.getInstance().isOrganizer();
    }

    @Override
    public boolean isAudioOn() {
        return LiveMeetManager.getInstance().isMyAudioOn();
    }

    @Override
    public boolean isVideoOn() {
        // Share-button visibility needs three things: a screen or document share feature enabled,
        // the host app showing a toolbar or share menu, and either an active share or my audio on.
        // Example: screen share allowed, toolbar visible, nothing shared and audio off gives
        // false.
        boolean visible = MeetFeatures.canShareScreen() || MeetFeatures.canShareDocument();
        boolean toolbarVisible = SessionManager.getInstance().getSessionCallback().isToolbarVisible();
        boolean shareMenuVisible = SessionManager.getInstance().getSessionCallback().isShareMenuVisible();
        return visible && (toolbarVisible || shareMenuVisible) && (LiveMeetManager.getInstance().isSharing() || isAudioOn());
    }

    @Override
    public boolean isHost() {
        // Returns whether file sharing has started. attachView uses it to decide whether to join
        // file sharing.
        return LiveMeetManager.getInstance().isFileSharingStarted();
    }

    @Override
    public boolean isConnected() {
        return LiveMeetManager.getInstance().isConnected();
    }

    @Override
    public boolean isScreenSharing() {
        // True when telephony or VoIP is enabled in the meet features. No current share state is
        // consulted.
        return MeetFeatures.hasTelephony() || MeetFeatures.hasVOIP();
    }

    @Override
    public boolean isChatVisible() {
        return LiveMeetManager.getInstance().isChatEnabled();
    }

    @Override
    public void clearChatBadge() {
        // The manager's unread count is cleared even when no view is attached; only the badge
        // update needs a view.
        LiveMeetManager.getInstance().clearUnreadChat();
        try {
            if (null != view) {
                view.setChatBadge(0);
            }
        } catch (MeetView.ChatBadgeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canRecord() {
        // With no session callback, permission defaults to allowed. The result then needs video
        // enabled, that permission, and either the organizer role or attendee camera activation.
        // Example: video on, no callback, not organizer, attendee camera allowed gives true.
        boolean hasPermission = (null != SessionManager.getInstance().getSessionCallback()) ? SessionManager.getInstance().getSessionCallback().isVideoAllowed() : true;
        return MeetFeatures.hasVideo()
                && hasPermission
                && (isRecording() || MeetFeatures.canAttendeeActivateCamera());
    }

    @Override
    public boolean isMeetSessionActive() {
        return LiveMeetManager.getInstance().isSessionActive();
    }

    @Override
    public boolean isLocked() {
        // Requires an active binder, the organizer role, and a match between the active binder id
        // and the meet's binder id. The null check runs first so getBinderId is never called on a
        // missing binder.
        return MyProfileInteractorImpl.getInstance().getActiveBinder() != null
                && isRecording()
                && MyProfileInteractorImpl.getInstance().getActiveBinder().getBinderId().equals(LiveMeetManager.getInstance().getBinderId());
    }

    @Override
    public void setRecordEnabled(boolean isChecked) {
        // With no active meet, nothing happens, not even the progress indicator.
        if (!LiveMeetManager.getInstance().isMeetActive()) {
            Log.w(TAG, "stopSharing(), meet not in progress!");
            return;
        }

        if (null != view) {
            view.showProgress();
        }
        // true stops the file share and reports screen sharing stopped; false stops the screen
        // share and reports file sharing stopped. Both branches hide the progress shown above on
        // success and on failure.
        if (isChecked) {
            LiveMeetManager.getInstance().stopFileShare(new Callback<Void>() {
                @Override
                public void onCompleted(Void c_) {
                    if (null != view) {
                        view.hideProgress();
                        view.onScreenSharingStopped();
                    }
                }

                @Override
                public void onFailed(MeetError e_) {
                    Log.e(TAG, "stopFileShare(), code={}, message={}", e_.getCode(), e_.getMessage());
                    if (null != view) {
                        view.hideProgress();
                        // Only failure code 519 shows the not-host message; other failures just
                        // hide progress.
                        if (519 == e_.getCode()) {
                            view.showError(BinderSdkController.getLocalizedString(R.string.You_Cant_Stop_The_Screen_Sharing_As_You_Are_Not_Host));
                        }
                    }
                }
            });
        } else {
            LiveMeetManager.getInstance().stopScreenShare(new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                    if (null != view) {
                        view.hideProgress();
                        view.onFileSharingStopped();
                    }
                }

                @Override
                public void onFailed(MeetError meetError) {
                    Log.e("LiveMeetPresenterImpl", "onFailed error=" + meetError);
                    if (null != view) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void hangUp() {
        // If my video is on but the video channel is not joined, the channel is joined. If my
        // video is off, the channel is quit only when it is joined and no incoming video is being
        // received. When my video is on and already joined, nothing happens.
        if (LiveMeetManager.getInstance().isMyVideoOn()) {
            if (!LiveMeetManager.getInstance().isVideoJoined()) {
                LiveMeetManager.getInstance().joinVideo(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void c_) {

                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.e(TAG, "Join video in onResume failed, errorCode={}, errorMessage={}", error.getCode(), error.getMessage());
                        // Only failure code 1285 reaches the view, with a quit-and-rejoin message;
                        // other failures are only logged.
                        if (1285 == error.getCode()) {
                            if (null != view) {
                                view.onJoinVideoFailed(error.getCode(), BinderSdkController.getLocalizedString(R.string.Unable_To_Join_Video_Please_Quit_And_Rejoin));
                            }
                        }
                    }
                });
            }
        } else {
            if (!LiveMeetManager.getInstance().isReceivingVideo()) {
                if (LiveMeetManager.getInstance().isVideoJoined()) {
                    LiveMeetManager.getInstance().quitVideo();
                }
            }
        }
    }

    @Override
    public void switchCamera() {
        if (null != view) {
            view.showProgress();
        }

        // The progress shown above is cleared on both outcomes; only success tells the view the
        // camera switched.
        LiveMeetManager.getInstance().switchCamera(new Callback<Void>() {
            @Override
            public void onCompleted(Void c_) {
                if (null != view) {
                    view.hideProgress();
                    view.onCameraSwitched(2);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (null != view) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void toggleCamera() {
        // Moves the manager's recording state forward: PAUSED becomes RESUMED, STARTED stays as it
        // is, and any other value becomes STARTED. That includes STOPPED and null.
        MeetSessionApi.RecordingState recordingState = getMeetSession();
        if (recordingState == MeetSessionApi.RecordingState.PAUSED) {
            LiveMeetManager.getInstance().setRecordingStatus(MeetSessionApi.RecordingState.RESUMED);
        } else if (recordingState != MeetSessionApi.RecordingState.STARTED) {
            LiveMeetManager.getInstance().setRecordingStatus(MeetSessionApi.RecordingState.STARTED);
        }
    }

    @Override
    public void startAudio() {
        if (null != view) {
            view.showAudioConnecting();
        }
        // The connecting indicator is cleared however the join ends; a failure is not reported any
        // further.
        LiveMeetManager.getInstance().joinAudio(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (null != view) {
                    view.hideAudioConnecting();
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                if (null != view) {
                    view.hideAudioConnecting();
                }
            }
        });
    }

    @Override
    public void stopRecording() {
        Log.i(TAG, "muteMyself()");
        // With an audio provider, listening stops locally with a null callback and no progress
        // indicator. Without one, a mute request for my own roster entry goes out with progress
        // shown.
        if (LiveMeetManager.getInstance().getAudioProvider() != null) {
            LiveMeetManager.getInstance().getAudioProvider().stopListening(null);
        } else {
            Log.i(TAG, "muteMyself: send mute request to biz.");
            if (null != view) {
                view.showProgress();
            }
            List<Participant> listUsers = new ArrayList<>();
            listUsers.add(getMeetEntity());
            LiveMeetManager.getInstance().muteParticipants(listUsers, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (null != view) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(MeetError meetError) {
                    if (null != view) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void dismissDialog() {
        Log.i(TAG, "unmuteMyself()");
        // Mirrors stopRecording. An audio provider resumes listening locally; otherwise an unmute
        // request for my own roster entry is sent.
        if (LiveMeetManager.getInstance().getAudioProvider() != null) {
            LiveMeetManager.getInstance().getAudioProvider().startListening(null);
        } else {
            Log.i(TAG, "unmuteMyself: send unmute request to biz.");
            if (null != view) {
                view.showProgress();
            }
            List<Participant> listUsers = new ArrayList<>();
            listUsers.add(getMeetEntity());
            LiveMeetManager.getInstance().unmuteParticipants(listUsers, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (null != view) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(MeetError meetError) {
                    if (null != view) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void turnOffCamera() {
        // If my video is on, it is turned off and the view stops video on success; a failure is
        // only logged. If it is off, the video channel is quit directly with no callback.
        if (LiveMeetManager.getInstance().isMyVideoOn()) {
            LiveMeetManager.getInstance().turnOffMyVideo(new Callback<Void>() {
                @Override
                public void onCompleted(Void c_) {
                    if (null != view) {
                        view.stopVideo();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "turnoffCamera failed and errorCode={} errorMsg={}", error.getCode(), error.getMessage());
                }
            });
        } else {
            LiveMeetManager.getInstance().quitVideo();
        }
    }

    @Override
    public void showMessage(String seats) {
        // Sends only the first character as a DTMF code over the call session; "12#" sends '1'. A
        // missing call session or a null or empty string does nothing.
        if (null == callSession) {
            return;
        }

        if (org.apache.commons.lang3.StringUtils.isEmpty(seats)) {
            return;
        }

        callSession.sendDtmfCode(seats.charAt(0));
    }

    @Override
    public void updateName(String entity, String meetName) {
        // An empty path is reported with a fixed error text, and the manager is not called.
        if (TextUtils.isEmpty(entity)) {
            if (null != view) {
                view.showError("The file Path is empty!");
            }
            return;
        }

        if (null != view) {
            view.showProgress();
        }
        // Shares the local file at entity under meetName. A failure hides progress and passes its
        // code and message to the view.
        LiveMeetManager.getInstance().startShareLocalFile(
                entity, meetName, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (null != view) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(MeetError meetError) {
                        if (null != view) {
                            view.hideProgress();
                            view.onShareFailed(meetError.getCode(), meetError.getMessage());
                        }

                    }
                });
    }

    @Override
    public void showToast(String str) {
        if (null != view) {
            view.showProgress();
        }
        // Shares the given string as content. Either outcome only clears the progress indicator,
        // and a failure shows no message.
        LiveMeetManager.getInstance().shareContent(str, new Callback<Void>() {
            @Override
            public void onCompleted(Void c_) {
                if (null != view) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                if (null != view) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void finishMeet() {
        Log.i(TAG, "muteAll()");
        // Asks the manager to mute every participant and shows a muted or failed-to-mute message.
        // No progress indicator is used.
        LiveMeetManager.getInstance().muteAll(new Callback<Void>() {
            @Override
            public void onCompleted(Void c_) {
                if (null != view) {
                    view.showMessage(R.string.Muted_Successfully);
                }
            }

            @Override
            public void onFailed(MeetError e_) {
                if (null != view) {
                    view.showMessage(R.string.Failed_to_Mute);
                }
            }
        });
    }

    @Override
    public void resumeMeet() {
        // Unlocks the meet. It uses the service-layer callback type, whose failure method is
        // onError with a code and a message, and results go only to the log.
        LiveMeetManager.getInstance().unlockMeet(new com.belrazo.binder.service.Callback<Void>() {
            @Override
            public void onCompleted(Void ignore) {
                Log.i(TAG, "unlock meet success");
            }

            @Override
            public void onError(int errorCode, String strErrorMessage) {
                Log.e(TAG, "unLock Meet(), code={}, message={}", errorCode, strErrorMessage);
            }
        });
    }

    @Override
    public void reload() {
        // Locks the meet. As in resumeMeet, results reach only the log.
        LiveMeetManager.getInstance().lockMeet(new com.belrazo.binder.service.Callback<Void>() {
            @Override
            public void onCompleted(Void ignore) {
                Log.i(TAG, "lock meet success");
            }

            @Override
            public void onError(int errorCode, String strErrorMessage) {
                Log.e(TAG, "Lock Meet(), code={}, message={}", errorCode, strErrorMessage);
            }
        });
    }

    @Override
    public void setViewMode(int mode) {
        // Opens the camera in the given mode. Success starts the view's video; of the failures,
        // only code 1283 shows the no-camera message.
        LiveMeetManager.getInstance().openCamera(mode, new Callback<Void>() {
            @Override
            public void onCompleted(Void c_) {
                if (null != view) {
                    view.startVideo();
                }
            }


            @Override
            public void onFailed(MeetError error) {
                if (error.getCode() == 1283) {
                    if (null != view) {
                        view.showError(BinderSdkController.getLocalizedString(R.string.There_Is_No_Connected_Camera));
                    }
                }
            }
        });
    }

    @Override
    public void setMicEnabled(boolean enabled) {
        if (null != view) {
            view.showAudioConnecting();
        }
        // The second argument is fixed at true. The outcome arrives through JoinResultCallback
        // instead of a meet Callback, and a failure passes the MeetError on to the view.
        LiveMeetManager.getInstance().connectAudio(enabled, true, new LiveMeetManager.JoinResultCallback() {
            @Override
            public void onAudioAutoJoined() {
                if (null != view) {
                    view.hideAudioConnecting();
                }
            }

            @Override
            public void onAudioAutoJoinFailed(MeetError meetError) {
                if (null != view) {
                    view.hideAudioConnecting();
                    view.onAudioJoinFailed(meetError);
                }
            }
        });
    }

    @Override
    public void setMeetPassword(String password) {
        // A null or empty string is rejected before progress shows; otherwise the string is shared
        // as a file path.
        if (StringUtil.isNullOrEmpty(password)) {
            if (null != view) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (null != view) {
            view.showProgress();
        }
        LiveMeetManager.getInstance().shareFilePath(
                password, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void c_) {
                        if (null != view) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(MeetError e_) {
                        Log.e(TAG, "onFailed: error={}", e_);
                        if (null != view) {
                            view.hideProgress();
                            // Code 775 triggers the share-limit handling and then the generic
                            // failure as well. In sendInvite, by contrast, 775 replaces the
                            // generic failure.
                            if (775 == e_.getCode()) {
                                view.onShareLimitReached();
                            }
                            view.onShareFailed(e_.getCode(), e_.getMessage());
                        }
                    }
                }
        );
    }

    @Override
    public void sendInvite(String emailSubject, List<BoardFile> files) {
        // A null or empty file list is rejected. Otherwise the files are shared together with
        // emailSubject.
        if (null == files || files.size() == 0) {
            if (null != view) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (null != view) {
            view.showProgress();
        }
        LiveMeetManager.getInstance().shareFiles(emailSubject, files,
                new Callback<Void>() {
                    @Override
                    public void onCompleted(Void c_) {
                        if (null != view) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        if (null != view) {
                            view.hideProgress();
                            if (error.getCode() == 775) {
                                view.onShareLimitReached();
                            } else {
                                view.onShareFailed(error.getCode(), error.getMessage());
                            }
                        }
                    }
                });
    }

    @Override
    public void stopShare() {
        Log.i(TAG, "endCall: begin");

        // Hangs up only the call session, and results are only logged. With no session, nothing
        // happens beyond the two log lines. The progress indicator is not hidden here.
        if (callSession != null) {
            callSession.hangup(new ApiCallback<String>() {
                @Override
                public void onCompleted(String result) {
                    Log.i(TAG, "onCompleted: result={}", result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError: errorCode={}, errorMsg={}", errorCode, errorMsg);
                }
            });
        }

        Log.i(TAG, "endCall: end");
    }

    @Override
    public void leaveMeetOrEnd() {
        // Called through the class, not the instance returned by getInstance(), unlike the other
        // isMeetActive checks in this class.
        if (!LiveMeetManager.isMeetActive()) {
            Log.w(TAG, "leaveMeet(), no meet in progress!");
            return;
        }

        if (null != view) {
            view.showProgress();
        }

        // With a call session, leaving means hanging up the call. Otherwise the meet is left on
        // the server, which also finishes the view on success.
        if (callSession != null) {
            stopShare();
        } else {
            leaveMeetOnServer();
        }
    }

    /**
     * Shows the peer of a meet audio call: the name at once, the avatar once fetched, and a
     * presence notice when it applies. It calls the view without checks, so it depends on
     * attachView having just set one.
     */
    private void showMxAudioPeerInfo() {
        if (null == callSession) {
            Log.w(TAG, "showPeerInfoForMXAudio: no call session!");
            return;
        }

        User user = callSession.getPeer();

        if (null != user) {
            // The peer is cast to UserImpl so its User2 object can supply the name, the display
            // name and the presence lookup.
            final User2 userObject = ((UserImpl) user).getUserObject();

            final String userName = userObject.getName();
            if (!org.apache.commons.lang3.StringUtils.isEmpty(userName)) {
                view.showPeerName(userName);
            } else {
                view.showPeerName(null);
            }

            // The avatar arrives asynchronously. On error, the view gets a null avatar together
            // with the display name.
            user.fetchAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String s) {
                    if (null == view){
                        return;
                    }
                    view.showPeerAvatar(s, NameUtils.getDisplayName(userObject));
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (null == view){
                        return;
                    }
                    view.showPeerAvatar(null, NameUtils.getDisplayName(userObject));
                }
            });

            if (callSession.getCallState() != CallState.CONNECTED && LiveMeetManager.getInstance().isOrganizer()) {
                SessionManager.getInstance().getConnectionHandler().getUserPresence(userObject, new com.belrazo.binder.service.Callback<PresenceData>() {
                    @Override
                    public void onCompleted(PresenceData presenceData) {
                        List<Participant> list = LiveMeetManager.getInstance().getRosterList();
                        // Status 100 ends the check with no notice. Otherwise the notice shows
                        // only for an outgoing call whose roster has at most two entries, for
                        // example me and the callee.
                        if (presenceData.status == 100) {
                            return;
                        }
                        if (null != view) {
                            if (LiveMeetManager.getInstance().isOutgoingCall() && list != null && list.size() <= 2) {
                                view.showNotification(userName, presenceData.status);
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                    }
                });
            }
        } else {
            // With no peer user, both the name and the avatar are cleared.
            view.showPeerName(null);
            view.showPeerAvatar(null, null);
        }
    }

    private void showPbxPeerInfo() {
        if (null == callSession) {
            Log.w(TAG, "showPeerInfoForPBX: no call session!");
            return;
        }

        // Only reached when isPbxCall() was true, so this cast matches the session type.
        Call call = ((CallSessionImpl) callSession).getCall();

        if (null == call) {
            Log.w(TAG, "showPeerInfoForPBX: no call object!");
            return;
        }

        // A PBX peer name is shown directly. Without one, the peer's SIP number is searched among
        // server users.
        final String name = call.getPeerName();
        if (!org.apache.commons.lang3.StringUtils.isEmpty(name)) {
            view.showPeerName(name);
        } else {
            view.showPeerName(null);
            searchOnlineContact(call.getPeerSipNumber());
        }

        call.fetchPeerAvatar(new ApiCallback<String>() {
            @Override
            public void onCompleted(String s) {
                if (null == view){
                    return;
                }
                // combineNames gets the peer name with an empty second part; the name itself may
                // also be empty here.
                view.showPeerAvatar(s, NameUtils.combineNames(name, ""));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (null == view){
                    return;
                }
                view.showPeerAvatar(null, NameUtils.combineNames(name, ""));
            }
        });
    }

    /**
     * Searches server users by the number. The first user whose phone, work or extension number
     * matches under PhoneNumberUtils.compare, a loose caller-ID style comparison, is added as a
     * contact. An empty number skips the search.
     */
    private void searchOnlineContact(final String phoneNumber) {
        if (!org.apache.commons.lang3.StringUtils.isEmpty(phoneNumber)) {
            // Try to search this phone number online.
            Log.i(TAG, "searchOnline(), search from server.");
            ContactManager.getInstance().searchUsers(phoneNumber, new com.belrazo.binder.service.Callback<List<Stage>>() {
                @Override
                public void onCompleted(List<Stage> stages) {
                    Log.i(TAG, "searchOnline(), completed.");
                    if (null != stages) {
                        for (Stage stage : stages) {
                            User2 user = (User2) stage;
                            if (PhoneNumberUtils.compare(user.getPhoneNumber(), phoneNumber)
                                    || PhoneNumberUtils.compare(user.getWorkPhoneNumber(), phoneNumber)
                                    || PhoneNumberUtils.compare(user.getExtensionPhoneNumber(), phoneNumber)) {

                                // It is a valid user.
                                ChatClientImpl.getInstance().addContactWithUserId(user.getUserId(), new ApiCallback<User>() {
                                    @Override
                                    public void onCompleted(User user) {
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        Log.e(TAG, "searchOnline: errorCode={}, errorMsg={}", errorCode, errorMsg);
                                    }
                                });
                                // Returning after the first match means a search adds at most one
                                // contact.
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "searchOnline(), errorCode={}, message={}", errCode, errMsg);
                }
            });
        }
    }

    @Override
    public MeetSessionApi.RecordingState getMeetSession() {
        // Returns the manager's recording status, which toggleCamera uses to pick the next state.
        return LiveMeetManager.getInstance().getRecordingStatus();
    }

    @Override
    public AudioComponentEntity getMeetEntity() {
        // My own roster entry from the manager. It is used as my participant in mute requests and
        // in view updates.
        return LiveMeetManager.getInstance().getMyRoster();
    }

    /**
     * Counts the participants of the call session's meet. The count is 0 when the session, meet or
     * participant list is missing. The 1025 payload event uses it to detect a group call.
     */
    private int getParticipantCount() {
        int count = 0;

        if (null != callSession) {
            MeetSession meetSession = callSession.getMeetSession();
            if (null != meetSession) {
                List<MeetParticipant> roster = meetSession.getParticipants();
                if (null != roster) {
                    count = roster.size();
                }
            }
        }

        return count;
    }

    private void leaveMeetOnServer() {
        // The binder id is read before leaving, so the handlers below work with the id of the meet
        // that was left.
        final String topicId = LiveMeetManager.getInstance().getBinderId();
        LiveMeetManager.getInstance().leaveMeetSafely(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (null != view) {
                    view.hideProgress();
                    view.finishView();
                }
                // The config listener is told about the left binder only when both the listener
                // and the id exist.
                if (MeetConfigManager.getMessageListener() != null
                        && null != topicId) {
                    MeetConfigManager.getMessageListener().onMessage(topicId);
                }
                // If the left meet's binder is the active binder, it is removed, fetched again,
                // and the fresh copy becomes active. A failed fetch is ignored.
                if (null != MyProfileInteractorImpl.getInstance().getActiveBinder()
                        && MyProfileInteractorImpl.getInstance().getActiveBinder().getBinderId().equals(topicId)) {
                    MyProfileInteractorImpl.getInstance().removeBinder(topicId);
                    MyProfileInteractorImpl.getInstance().fetchBinder(topicId, new com.belrazo.binder.service.Callback<Binder2>() {
                        @Override
                        public void onCompleted(Binder2 binder) {
                            MyProfileInteractorImpl.getInstance().setActiveBinder(binder);
                        }

                        @Override
                        public void onError(int errorCode, String strErrorMessage) {

                        }
                    });
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                if (null != view) {
                    view.hideProgress();
                }
                // A failure goes to the config listener as a status message and to the view as a
                // dialog. The view is not finished.
                if (MeetConfigManager.getMessageListener() != null) {
                    MeetConfigManager.getMessageListener().onStatusMessage(meetError.getCode(), meetError.getMessage());
                }
                if (null != view) {
                    view.showMessageDialog(meetError.getCode(), meetError.getMessage());
                }
            }
        });
    }

    @Override
    public void disconnectMeet(final Callback<Void> callback) {
        if (null != view) {
            view.showProgress();
        }

        LiveMeetManager.getInstance().disconnect(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (null != view) {
                    view.hideProgress();
                    view.onFileSharingStopped();
                }
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e("LiveMeetPresenterImpl", "onFailed error=" + meetError);
                if (null != view) {
                    view.hideProgress();
                }
                if (null != callback) {
                    callback.onFailed(meetError);
                }
            }
        });
    }

    @Override
    public void stopSharing(final Callback<Void> callback) {
        if (null != view) {
            view.showProgress();
        }

        LiveMeetManager.getInstance().stopSharing(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (null != view) {
                    view.hideProgress();
                    view.onScreenSharingStopped();
                }
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                if (null != view) {
                    view.hideProgress();
                }
                if (null != callback) {
                    callback.onFailed(meetError);
                }
            }
        });
    }

    @Override
    public UserBinder getUserBinder() {
        // Returns the meet binder's user board, or null when there is no meet binder.
        Binder2 binder = LiveMeetManager.getInstance().getBinderObject();
        if (binder != null) {
            return binder.getUserBoard();
        }
        return null;
    }

    private boolean isAudioCall() {
        return callSession instanceof AudioCallSessionImpl;
    }

    private boolean isPbxCall() {
        return callSession instanceof CallSessionImpl;
    }

    /**
     * Checks the seat limit with the new contacts plus joined participants that are not hosts; for
     * example, 3 contacts and 2 joined gives 5. On success the view is told and any call session
     * switches to a meet. A failure passes through UsageLimits first, then to the view.
     */
    public void inviteContacts(List<ContactInfo> contacts) {
        if (contacts != null) {
            int written = countJoinedRoster(false);
            // When the limit is exceeded, the method returns here without inviting and without
            // calling any view method.
            if (UsageLimits.isSessionUsersOverLimitForMeet(isRecording(), contacts.size() + written)) return;

            for (ContactInfo contactInfo : contacts) {
                if (!TextUtils.isEmpty(contactInfo.getUniqueId())) {
                    inviteeIds.add(contactInfo.getUniqueId());
                }
            }

            InviteesVO invitees = buildInvitees(contacts);
            String orgName = BinderSdkController.getFormattedString(R.string.Please_join_my_Meet_, LiveMeetManager.getInstance().getMeetName());
            LiveMeetManager.getInstance().invite(invitees, orgName,
                    new Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (view != null) {
                                view.onInviteSent();
                            }
                            if (callSession != null) {
                                callSession.switchToMeet();
                            }
                        }

                        @Override
                        public void onFailed(MeetError meetError) {
                            UsageLimits.handleMeetErrorCode(meetError.getCode());
                            if (view != null) {
                                view.onInviteFailed(meetError.getCode(), meetError.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Counts roster entries that are AudioComponentEntity objects with invite response JOINED.
     * When the flag is false, entries whose isHost() is true are left out. Example: host joined, A
     * joined, B waiting gives 1 with false and 2 with true. A null roster gives 0.
     */
    private int countJoinedRoster(boolean includeMyself) {
        int candidate = 0;
        List<Participant> participants = LiveMeetManager.getInstance().getRosterList();
        if (participants != null) {
            for (Participant p : participants) {
                if (p instanceof AudioComponentEntity
                        && (includeMyself || !((AudioComponentEntity) p).isHost())
                        && ((AudioComponentEntity) p).getInviteResponse() == AudioComponentEntity.ParticipantResponseState.JOINED) {
                    candidate++;
                }
            }
        }
        return candidate;
    }

    /**
     * Puts each contact into one list by entity type: User2 to user ids, Team2 to team ids,
     * ItemDetail to unique ids by key, otherwise a non-empty email. Contacts matching none of
     * these are skipped. Null input returns an InviteesVO with no lists set.
     */
    private InviteesVO buildInvitees(List<ContactInfo> inviteeList) {
        InviteesVO invitees = new InviteesVO();
        if (null == inviteeList) {
            return invitees;
        }

        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        List<String> extContainerIds = new ArrayList<>();

        // The lists are attached before they are filled, so the entries added in the loop end up
        // in the returned object.
        invitees.setEmails(emails);
        invitees.setUserIds(userIds);
        invitees.setTeamIds(teamIds);
        invitees.setUniqueIds(extContainerIds);

        for (ContactInfo vo : inviteeList) {
            Object tag = vo.getEntity();
            if (tag instanceof User2) {
                userIds.add(((User2) tag).getUserId());
            } else if (tag instanceof Team2) {
                teamIds.add(((Team2) tag).getTeamId());
            } else if (tag instanceof ItemDetail) {
                extContainerIds.add(((ItemDetail) tag).getKey());
            } else if (!org.apache.commons.lang3.StringUtils.isEmpty(vo.getEmail())) {
                emails.add(vo.getEmail());
            }
        }
        return invitees;
    }

    @Override
    public void sendMessage(String message, String videoFile) {
        // An empty message is rejected. Otherwise the message and videoFile go to the URL-file
        // share, and a failure only hides progress.
        if (TextUtils.isEmpty(message)) {
            if (null != view) {
                view.showError("The file Path is empty!");
            }
            return;
        }

        if (null != view) {
            view.showProgress();
        }
        LiveMeetManager.getInstance().startShareUrlFile(
                message, videoFile, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (null != view) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(MeetError meetError) {
                        if (null != view) {
                            view.hideProgress();
                        }

                    }
                });
    }

    @Override
    public void shareVideo(MediaPickTask.VideoInfo entity) {
        // Both the video info and its uri are required; if either is missing, only an error text
        // shows.
        if (null != entity && null != entity.uri) {
            if (null != view) {
                view.showProgress();
            }
            LiveMeetManager.getInstance().shareVideo(
                    entity, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (null != view) {
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onFailed(MeetError meetError) {
                            if (null != view) {
                                view.hideProgress();
                                view.onShareFailed(meetError.getCode(), meetError.getMessage());
                            }
                        }
                    });
        } else {
            if (null != view) {
                view.showError("The file uri is empty!");
            }
        }
    }

    @Override
    public void startShareFile(Uri path) {
        Log.d(TAG, "startShareFile() uri={}", path);
        // A null uri is rejected. On failure, code 775 triggers the share-limit handling before
        // the generic failure.
        if (null == path) {
            if (null != view) {
                view.showError("The file uri is empty!");
            }
            return;
        }

        if (null != view) {
            view.showProgress();
        }
        LiveMeetManager.getInstance().shareUri(path, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "startShareFile() onCompleted");
                if (null != view) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e(TAG, "startShareFile() onFailed: error={}", meetError);
                if (null != view) {
                    view.hideProgress();
                    if (775 == meetError.getCode()) {
                        view.onShareLimitReached();
                    }
                    view.onShareFailed(meetError.getCode(), meetError.getMessage());
                }
            }
        });
    }

    @Override
    public void shareImage(MediaPickTask.ImageInfo entity, String message) {
        if (null == entity) {
            if (null != view) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (null != view) {
            view.showProgress();
        }
        // Passes the compressed image path, its width and height, the preview path and the extras.
        // A failure only hides progress.
        LiveMeetManager.getInstance().shareImageFile(
                entity.compressedPath, message,
                entity.width, entity.height,
                entity.previewPath, entity.extras,
                new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (null != view) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(MeetError meetError) {
                        if (null != view) {
                            view.hideProgress();
                        }
                    }
                });
    }

    @Override
    public void onEvent(Object object) {
        //srceen sharing
        if (null != view) {
            // The view is told the screen share is starting before the request goes out. Only
            // failure 518 shows a message, and success is just logged.
            view.onScreenShareStarting();
        }
        LiveMeetManager.getInstance().startScreenShare(object, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onCompleted");
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e(TAG, "onFailed: error={}", meetError);
                if (518 == meetError.getCode()) {
                    if (null != view) {
                        view.showError(BinderSdkController.getLocalizedString(R.string.You_Cant_Share_Your_Screen_Now_As_Another_Participant_Is_Sharing));
                    }
                }
            }
        });
    }

    @Override
    public void stopMeetRecording() {
        // Sets the recording state to STOPPED with no callback or view update.
        LiveMeetManager.getInstance().setRecordingStatus(MeetSessionApi.RecordingState.STOPPED);
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetNoticeEvent event) {
        // Only notice 1281 is handled, and its data must be a MeetSdk.RecordingState.
        switch (event.getCode()) {
            case 1281:
                if (null != view) {
                    view.setRecordingState((MeetSdk.RecordingState) event.getData());
                }
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetTripleEvent event) {
        // Each code maps to one view call. Payload slots are cast per code: 523 expects a RectF, a
        // ToolType and a Boolean; 527 expects a Boolean then a RectF; 525 and 526 pass the first
        // slot unchanged. Other codes are ignored.
        switch (event.getCode()) {
            case 514:
                if (null != view) {
                    view.onFullScreen();
                }
                break;
            case 517:
                if (null != view) {
                    view.onFileSharingStarted();
                }
                break;
            case 518:
                if (null != view) {
                    view.onFileSharingStopped();
                }
                break;
            case 519:
                if (null != view) {
                    // Offers to join a screen share only during an active meet with my audio off,
                    // the same test attachView applies.
                    if (LiveMeetManager.getInstance().isMeetActive() && !LiveMeetManager.getInstance().isMyAudioOn()) {
                        view.showJoinScreenShare();
                    }
                }
                break;
            case 520:
                if (null != view) {
                    view.onScreenSharingStopped();
                }
                break;
            case 521:
                if (null != view) {
                    view.onFileSharingUpdated();
                }
                break;
            case 522:
                if (null != view) {
                    view.onSharingScaled();
                }
                break;
            case 523:
                if (null != view) {
                    view.updateScreenInfo((RectF) event.first, (ToolType) event.second, ((Boolean) event.third).booleanValue());
                }
                break;
            case 524:
                if (null != view) {
                    view.onScreenShareOn();
                }
                break;
            case 525:
                if (null != view) {
                    view.addVideoView(event.first);
                }
                break;
            case 526:
                if (null != view) {
                    view.removeVideoView(event.first);
                }
                break;
            case 527:
                if (null != view) {
                    view.updateScreenScale(((Boolean) event.first).booleanValue(), (RectF) event.second);
                }
                break;
            default:
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetStateEvent event) {
        switch (event.getCode()) {
            case 4097:
                if (null != view) {
                    view.onPinRequested();
                }
                break;
            case 4098:
                if (null != view) {
                    view.onPinUpdated();
                }
                break;
            default:
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetChatEvent event) {
        // Code 2058 refreshes the badge. If the view rejects the count, the manager's unread count
        // is cleared instead.
        if (event.getCode() == 2058) {
            try {
                if (null != view) {
                    view.setChatBadge(LiveMeetManager.getInstance().getUnreadChatCount());
                }
            } catch (MeetView.ChatBadgeException e) {
                LiveMeetManager.getInstance().clearUnreadChat();
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetAnnotationEvent event) {
        int type = event.getCode();
        if (type == 2305) {
            SessionInfo info = (SessionInfo) event.payload;
        } else if (type == 2306) {
            SessionInfo info = (SessionInfo) event.payload;
            if (null != view && info != null) {
                view.onAnnotationChanged(info.getId(), info.getName());
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetPayloadEvent event) {
        switch (event.getCode()) {
            case 1025:
                // Joined count with hosts included; it is reused below for the auto-record check.
                int participantsCount = countJoinedRoster(true);
                if (null != callSession) {

                    // 1 only when the changed participant is someone else still waiting for a
                    // response, that is, a pending invite; otherwise 0.
                    int selfInitedCall = (((AudioComponentEntity) event.payload).isMyself()
                            || ((AudioComponentEntity) event.payload).getInviteResponse() != AudioComponentEntity.ParticipantResponseState.WAIT_FOR_RESPONSE) ? 0 : 1;
                    if (null != view) {
                        // A group call means more than two joined, or a pending invite while the
                        // call's meet lists more than two participants. Example: 2 joined, a third
                        // invited and waiting, and 3 meet participants gives onGroupCall.
                        if (participantsCount > 2 || (selfInitedCall != 0 && getParticipantCount() > 2)) {
                            view.onGroupCall();
                        }
                    }

                    // onPeerJoined fires for a JOINED participant whose user id differs from my
                    // settings user id.
                    if (null != view && ((AudioComponentEntity) event.payload).getInviteResponse() == AudioComponentEntity.ParticipantResponseState.JOINED && !MyProfileInteractorImpl.getInstance().getSettings().getUserId().equals(((AudioComponentEntity) event.payload).getUserId())) {
                        view.onPeerJoined();
                    }
                }

                // auto-start recording once enough participants have joined
                if ("Belrazo SDK".equals(BinderSdkController.getController().getBizServerFactory().getProvider().getAppKey()) && LiveMeetManager.getInstance().getMeetRecordingState() == MeetSdk.RecordingState.None) {
                    // Recording starts here only for the app key shown and while no recording
                    // state exists. The feature must allow it, and at least two must have joined,
                    // hosts included. This check runs with or without a call session.
                    if (MeetFeatures.canAutoRecord()) {
                        if (participantsCount >= 2) {
                            LiveMeetManager.getInstance().setRecordingStatus(MeetSessionApi.RecordingState.STARTED);
                        }
                    }
                }

                break;
            case 1026:
                // Only updates to my own entry reach the view, as the host flag and my details.
                AudioComponentEntity newOne = (AudioComponentEntity) event.payload;
                if (newOne.isMyself()) {
                    if (null != view) {
                        view.setHost(newOne.isHost());
                        view.updateMyself(newOne);
                    }
                }
                break;
            case 1028:
                if (view != null) {
                    if (LiveMeetManager.getInstance().isMeetActive()) {
                        view.updateMeetStatus(LiveMeetManager.getInstance().getMeetStatus());
                    }
                }
                break;
            case 1030:
                // No video join is attempted while the app is in the background.
                if (commonHelper.isInBackground()) {
                    return;
                }
                LiveMeetManager.getInstance().joinVideo(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void c_) {
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.e(TAG, "joinVideo(), errorCode={}, message={}", error.getCode(), error.getMessage());
                        if (1285 == error.getCode()) {
                            if (null != view) {
                                view.onJoinVideoFailed(error.getCode(), BinderSdkController.getLocalizedString(R.string.Unable_To_Join_Video_Please_Quit_And_Rejoin));
                            }
                        }
                    }
                });
                break;
            case 1031:
                LiveMeetManager.getInstance().quitVideo();
                break;
            case 1032:
                if (null != view) {
                    // Boolean.TRUE.equals treats a null or non-Boolean payload as false, which
                    // hides the banner.
                    if (Boolean.TRUE.equals(event.payload)) {
                        view.showSharingBanner();
                    } else {
                        view.hideSharingBanner();
                    }
                }
                break;
            case 1033:
                if (null != view) {
                    // A TRUE payload means the meet was updated; anything else, including null,
                    // means restored.
                    if (Boolean.TRUE.equals(event.payload)) {
                        view.onMeetUpdated();
                        onViewPausedCleanup();
                    } else {
                        view.onMeetRestored();
                        onViewResumedCleanup();
                    }
                }
                break;
            case 1034:
                if (view != null) {
                    if (LiveMeetManager.getInstance().isMeetActive()) {
                        view.onViewModeChanged(LiveMeetManager.getInstance().isOrganizer());
                    }
                }
                break;
            case 1035:
                if (null != view) {
                    view.showFiles();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallSessionHolder.CallEvent event) {
        CallSessionHolder.EventType eventType = event.getType();
        // Delivered on the main thread. Only CALL_STATE_CHANGED is handled, and only while a view
        // is attached.
        Log.i(TAG, "onCallEvent: eventType={}", eventType);
        if (eventType == CallSessionHolder.EventType.CALL_STATE_CHANGED) {
            CallState state = (CallState) event.getData();
            Log.i(TAG, "onCallEvent: state={}", state);
            if (null != view) {
                view.onCallStateChanged(state);

                // On CONNECTED the view is refreshed the way attachView does it: topic from the
                // call's meet, recording state, organizer flag, my entry and share-button
                // visibility.
                if(state == CallState.CONNECTED){
                    if (null != callSession) {
                        Meet meet = callSession.getMeet();
                        if (null != meet) {
                            view.setTopic(meet.getTopic());
                        }
                    }

                    MeetSdk.RecordingState meetStatus = LiveMeetManager.getInstance().getMeetRecordingState();
                    view.setRecordingState(meetStatus);
                    view.setHost(isRecording());
                    AudioComponentEntity entity = getMeetEntity();
                    view.updateMyself(entity);
                    view.setShareButtonVisible(isVideoOn());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallManager.CallEvent event) {
        if (event.getType() == CallManager.CallEventType.UPDATE) {
            Log.i(TAG, "onCallsUpdated");

            // Only an update for the call held by this PBX session is passed on; updates for other
            // calls are ignored.
            if (callSession instanceof CallSessionImpl) {
                Call call = ((CallSessionImpl) callSession).getCall();
                if (null != call && call.equals(event.getCall())) {
                    if (null != view) {
                        view.onCallStateChanged(event.getCall().getState());
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallManager.CallSessionEvent event) {
        CallManager.CallSessionEventType eventType = event.getType();
        Log.i(TAG, "onCallEvent: eventType={}", eventType);
        // A failed reconnect is shown as an ended call.
        if (eventType == CallManager.CallSessionEventType.RECONNECT_FAILED) {
            Log.i(TAG, "onCallEvent: RECONNECT_FAILED");
            if (null != view) {
                view.onCallStateChanged(CallState.ENDED);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onAudioEvent(MeetEventBus.MeetDataEvent event) {
        // 1794 marks audio connected: the route listener is added and the current route pushed.
        // 1795 marks failure: the listener is removed, the view reset and the MeetError payload
        // shown. 1798 and 1799 toggle speaking; 1800 shows connecting.
        switch (event.getCode()) {
            case 1794: {
                AudioSession audio = LiveMeetManager.getInstance().getAudioSession();
                if (audio != null) {
                    audio.addRouteListener(audioCallback);
                    audio.notifyRouteChanged();
                }
                if (null != view) {
                    view.hideAudioConnecting();
                    view.setAudioConnected(true);
                }
                break;
            }
            case 1795: {
                AudioSession audio = LiveMeetManager.getInstance().getAudioSession();
                if (audio != null) {
                    audio.removeRouteListener(audioCallback);
                    // The listener is called directly because it is no longer on the session, so
                    // the view receives Bluetooth off and speaker off.
                    audioCallback.onRouteChanged(false, false, false);
                }
                if (null != view) {
                    view.hideAudioConnecting();
                    MeetError meetError = (MeetError) event.payload;
                    view.onAudioConnectFailed(meetError);
                    view.setAudioConnected(false);
                }
                break;

            }
            case 1798: {
                if (null != view) {
                    view.setSpeaking(true);
                }
                break;
            }
            case 1799: {
                if (null != view) {
                    view.setSpeaking(false);
                }
                break;
            }
            case 1800: {
                if (null != view) {
                    view.showAudioConnecting();
                }
                break;
            }

            default:
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeActionEvent(PayloadHolder payloadHolder) {
        // Both this handler and onSubscribeEvent(PayloadHolder) receive each PayloadHolder; this
        // one acts only on id 139. A missing folder VO leaves folder null; a missing binder
        // payload stops here.
        if (payloadHolder.getId() == 139) {
            FileVO folderVO = Parcels.unwrap(payloadHolder.getExtras().getParcelable("BinderFolderVO"));
            Folder3 folder = null;
            if (null != folderVO) {
                folder = folderVO.toFolder();
            }
            UserBinder binder = (UserBinder) payloadHolder.getPayload();
            if (null == binder) {
                return;
            }
            copyFilesToFolder(binder, folder);
        }
    }


    /**
     * Needs an active meet with shared files and a binder. One service is signed for the meet
     * binder and another for the target board. The target folder, named by the manager, is created
     * first, and the files are moved only once it exists. Either failure calls onCopyFailed.
     */
    private void copyFilesToFolder(final UserBinder feed, final Folder3 folder) {
        Binder2 fromFeed = null;
        List<BoardFile> files = null;
        if (LiveMeetManager.getInstance().isMeetActive()) {
            files = LiveMeetManager.getInstance().getSharedFiles();
            fromFeed = LiveMeetManager.getInstance().getBinderObject();
        }
        if (files == null || fromFeed == null) {
            return;
        }
        if (null != view) {
            view.onCopyStarted();
        }
        final SignatureService dragService = new BinderFileServiceImpl();
        dragService.requestSignature(fromFeed, null, null);
        //copy the files to the folder
        final SignatureService targetService = new BinderFileServiceImpl();
        // The target service only needs the board id, so a temporary Binder2 holding just that id
        // is signed.
        Binder2 tmpFeed = new Binder2();
        tmpFeed.setObjectId(feed.getBoardId());
        targetService.requestSignature(tmpFeed, null, null);
        final List<BoardFile> sourceFiles = files;
        targetService.createFolder(LiveMeetManager.getInstance().getFolderName(), folder, new com.belrazo.binder.service.Callback<Folder3>() {
            @Override
            public void onCompleted(Folder3 targetFolder) {
                dragService.moveFiles2(sourceFiles, feed, targetFolder, new com.belrazo.binder.service.Callback<List<BoardFile>>() {
                    @Override
                    public void onCompleted(List<BoardFile> targetFiles) {
                        Log.i(TAG, "copyFiles: success");
                        if (null != view) {
                            view.showBinder(feed, targetFolder);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "copyFiles: errorCode = {}, message = {}", errorCode, errorMessage);
                        if (null != view) {
                            view.onCopyFailed();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "createFolder: errorCode={}, message={}", errorCode, errorMessage);
                if (null != view) {
                    view.onCopyFailed();
                }
            }
        });
    }

    private void copyFileToBinder(PayloadHolder payloadHolder) {
        Bundle bundle = payloadHolder.getExtras();
        // Acts only when action_module is 1; Bundle.getInt returns 0 when the key is absent. A
        // meet binder must also exist.
        if (bundle != null && bundle.getInt("action_module") == 1) {
            Binder2 binder = LiveMeetManager.getInstance().getBinderObject();
            if (binder == null) {
                return;
            }
            Object entity = Parcels.unwrap(bundle.getParcelable("entity"));
            // Only a BinderFileVO is handled. A BoardFile holding just its object id and item id
            // is moved into the chosen binder and folder.
            if (entity instanceof BinderFileVO) {
                BoardFile file = new BoardFile();
                EntityVO entityVO = (BinderFileVO) entity;
                file.setObjectId(entityVO.getObjectId());
                file.setEntityId(entityVO.getItemId());
                FileVO folderVO = Parcels.unwrap(payloadHolder.getExtras().getParcelable("BinderFolderVO"));
                Folder3 folder = folderVO != null ? folderVO.toFolder() : null;
                if (null != view) {
                    view.showProgress();
                }
                UserBinder userBinder = (UserBinder) payloadHolder.getPayload();
                SignatureService fileService = new BinderFileServiceImpl();
                fileService.requestSignature(binder, null, null);
                fileService.moveFiles2(Arrays.asList(file), userBinder, folder,
                        new com.belrazo.binder.service.Callback<List<BoardFile>>() {
                            @Override
                            public void onCompleted(List<BoardFile> targetFiles) {
                                if (null != view) {
                                    view.onFileSaved();
                                    view.hideProgress();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (null != view) {
                                    view.showSaveError(errorCode, errorMessage);
                                    view.hideProgress();
                                }
                            }
                        });
            }
        }
    }

    private void saveScreenshotToBinder(PayloadHolder payloadHolder) {
        Bundle bundle = payloadHolder.getExtras();
        // Uses the same action_module gate as copyFileToBinder. It reads the screenshot and
        // thumbnail paths, measures the image, binds a new sender to the target board and uploads
        // into the chosen folder.
        if (bundle != null && bundle.getInt("action_module") == 1) {
            UserBinder userBinder = (UserBinder) payloadHolder.getPayload();
            Binder2 binder = new Binder2();
            binder.setObjectId(userBinder.getBoardId());
            String imagePath = payloadHolder.getExtras().getString("screen_bmp_path");
            String thumbPath = payloadHolder.getExtras().getString("screen_bmp_thumb_path");
            FileVO folderVO = Parcels.unwrap(payloadHolder.getExtras().getParcelable("BinderFolderVO"));
            Folder3 folder = folderVO != null ? folderVO.toFolder() : null;
            if (null != view) {
                view.showProgress();
            }
            // The pair's parts are cast to Integer below, so getImageDimensions must return
            // Integer values.
            Pair size = BitmapUtils.getImageDimensions(imagePath);
            ChatSender sender = new ChatFileCreator();
            sender.resendMessage(binder);
            sender.sendTimedMessage(folder, imagePath, null, ((Integer) size.first).intValue(), ((Integer) size.second).intValue(), thumbPath,
                    imagePath, false, null, new com.belrazo.binder.service.Callback<BoardFile>() {
                        @Override
                        public void onCompleted(BoardFile boardFile) {
                            if (null != view) {
                                view.onFileSaved();
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                            if (null != view) {
                                view.showSaveError(errorCode, errorMessage);
                                view.hideProgress();
                            }
                        }
                    });
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(PayloadHolder payloadHolder) {
        int action = payloadHolder.getId();
        // Dispatches by id: 124 copies a file, 137 invites the contact-list payload, 142 saves a
        // screenshot. Other ids do nothing here.
        if (action == 124) {
            copyFileToBinder(payloadHolder);
        } else if (action == 137) {
            inviteContacts((List<ContactInfo>) payloadHolder.getPayload());
        } else if (action == 142) {
            saveScreenshotToBinder(payloadHolder);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(Settings2 settings) {
        // Sticky, so the last posted Settings2 also arrives at registration in attachView. Only
        // priority 5001 notifies the view.
        if (settings.priority == 5001) {
            if (null != view) {
                view.onModeChanged();
            }
        }
    }

    @Override
    public void updateMeet(final Device entity, final Folder2 folder) {
        // Both the device and the folder are required; if either is missing, a fixed error text
        // shows.
        if (null == entity || null == folder) {
            if (null != view) {
                view.showError("Share Agent Files Failed!");
            }
            return;
        }

        if (null != view) {
            view.showProgress();
        }
        LiveMeetManager.getInstance().shareAgentFiles(
                entity, folder, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (null != view) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(MeetError meetError) {
                        if (null != view) {
                            view.hideProgress();
                            view.onShareFailed(meetError.getCode(), meetError.getMessage());
                        }
                    }
                });
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetObjectEvent event) {
        switch (event.getCode()) {
            // 257 passes the meet binder id to the config listener while a meet is active, then
            // refreshes the view's meet list. 265 clears progress. 267 forwards a Boolean result.
            case 257:
                if (MeetConfigManager.getMessageListener() != null) {
                    String binderId = null;
                    if (LiveMeetManager.getInstance().isMeetActive()) {
                        binderId = LiveMeetManager.getInstance().getBinderId();
                    }
                    if (binderId != null) {
                        MeetConfigManager.getMessageListener().onMessage(binderId);
                    }
                }
                if (null != view) {
                    view.onMeetListUpdated();
                }
                break;
            case 265:
                if (null != view) {
                    view.hideProgress();
                }
                break;
            case 267:
                if (null != view) {
                    view.onRequestResult((Boolean) event.object);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public List<PageElement> loadItems(Page2 page) {
        final PageRepository commentService = new PageRepository();
        // The repository is attached to the page before listing, because listElements takes no
        // page argument.
        commentService.attach(page, null);
        // The subscription callback stores this page's element list in a reference local to
        // this call, so no list of an earlier call is returned.
        final AtomicReference<List<PageElement>> pageElements = new AtomicReference<>();
        commentService.listElements(new com.belrazo.binder.service.Callback<List<PageElement>>() {
            @Override
            public void onCompleted(List<PageElement> elementList) {
                pageElements.set(elementList);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errCode, errMsg);
            }
        });
        // The returned list is the one the callback has stored for this page by the time this
        // line runs, or null when it has not answered.
        return pageElements.get();
    }

    private void onViewPausedCleanup() {
    }

    private void onViewResumedCleanup() {
    }
}
