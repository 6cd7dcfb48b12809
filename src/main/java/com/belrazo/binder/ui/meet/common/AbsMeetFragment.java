package com.belrazo.binder.ui.meet.common;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.CameraController;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.call.MeetBgCallButton;
import com.belrazo.binder.ui.meet.MeetAttachmentHandler;
import com.belrazo.binder.ui.meet.LiveShareViewFragment;
import com.belrazo.binder.ui.meet.MeetException;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.meetsdk.presenting.FilePresentingProviderImpl;
import com.belrazo.binder.ui.meet.MeetPresenterImpl;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder2;
import android.net.Uri;
import java.util.List;
import com.belrazo.binder.ui.meet.MeetSimpleDetailFragment;
import com.belrazo.binder.ui.meet.MeetVideoFragment;
import com.belrazo.binder.ui.meet.ScreenSharePauseFragment;
import com.belrazo.binder.ui.meet.ScreenShareService;
import com.belrazo.binder.ui.meet.MeetView;
import com.belrazo.binder.ui.meet.chat.LiveChatFragment;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.meet.region.DialInFragment;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.meet.participant.ParticipantListFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.ChatPanel;
import com.belrazo.meetsdk.screenshare.ScreenShareProvider;
import com.belrazo.meetsdk.screenshare.ScreenShareProviderImpl;
import com.belrazo.meetsdk.session.MeetSessionApi;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.CallState;

import state.StateSaver;

/**
 * Parent of the live meet screen and the call screens: the meet toolbar (mute, camera, share,
 * participants, leave), the call panel (status, duration, ringback) and the MeetView the
 * presenter drives. Subclasses make the presenter and pick the meet or the call view.
 */
public abstract class AbsMeetFragment extends BaseFragment implements MeetView, View.OnClickListener,
        MeetVideoFragment.OnVideoFragmentActionListener, MeetAttachmentHandler.MeetMediaListener {
    static final int MSG_CALL_TIMER = 1004;
    static final int MSG_FINISH = 1005;
    static final int REQUEST_SCREEN_CAPTURE = 1006;

    int mPanelId;
    String mMeetLink;

    protected MeetPresenterImpl controller;
    protected User user;
    protected boolean callMuted;
    protected long connectedTime;

    protected TextView statusText;
    protected TextView durationText;
    protected TextView meetInfoTime;
    protected MeetBgCallButton bgCallButton;

    private View callPanel;
    private View meetPanel;
    private TextView titleText;
    private TextView peerNameText;
    private TextView recordingText;
    private TextView bannerText;
    private Button muteButton;
    private Button videoButton;
    private Button shareButton;
    private Button chatButton;
    private ToneGenerator ringback;
    private boolean audioOn;
    private ServiceConnection screenShareConnection;
    private MeetAttachmentHandler attachmentHandler;

    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CALL_TIMER) {
                onCallConnected();
            } else if (msg.what == MSG_FINISH) {
                finishNow(msg.arg1);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StateSaver.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_meet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callPanel = view.findViewById(R.id.meet_call_panel);
        meetPanel = view.findViewById(R.id.meet_toolbar);
        titleText = (TextView) view.findViewById(R.id.meet_title);
        peerNameText = (TextView) view.findViewById(R.id.meet_peer_name);
        recordingText = (TextView) view.findViewById(R.id.meet_recording);
        bannerText = (TextView) view.findViewById(R.id.meet_sharing_banner);
        statusText = (TextView) view.findViewById(R.id.meet_call_status);
        durationText = (TextView) view.findViewById(R.id.meet_call_duration);
        meetInfoTime = (TextView) view.findViewById(R.id.meet_info_time);
        bgCallButton = (MeetBgCallButton) view.findViewById(R.id.meet_bg_call);
        muteButton = (Button) view.findViewById(R.id.meet_btn_mute);
        videoButton = (Button) view.findViewById(R.id.meet_btn_video);
        shareButton = (Button) view.findViewById(R.id.meet_btn_share);
        chatButton = (Button) view.findViewById(R.id.meet_btn_chat);
        chatButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        view.findViewById(R.id.meet_btn_camera).setOnClickListener(this);
        view.findViewById(R.id.meet_btn_record).setOnClickListener(this);
        view.findViewById(R.id.meet_btn_leave).setOnClickListener(this);
        bgCallButton.setOnClickListener(this);
        bannerText.setOnClickListener(this);
        titleText.setOnClickListener(this);
        attachmentHandler = new MeetAttachmentHandler(this, mPermissionHelper, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            // my video, when on, joins the meet's video and shows; the camera follows the meet's restrictions
            if (!controller.canRecord()) {
                LiveMeetManager.getInstance().turnOffMyVideo(null);
            }
            controller.hangUp();
            if (LiveMeetManager.getInstance().isMyVideoOn()) {
                startVideo();
            }
            setControlsState(true, controller.canRecord(), true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        releaseRingback();
        // my screen share goes on while the meet floats; once it is over, its capture service goes
        // with the screen
        if (!LiveMeetManager.getInstance().isScreenShareJoined()) {
            stopScreenShareService();
        }
        attachmentHandler.release();
        if (controller != null) {
            controller.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (controller != null) {
            controller.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (controller == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.meet_btn_mute) {
            // out of the audio it joins; in it, the presenter's stopRecording mutes me and
            // dismissDialog unmutes me
            if (!controller.isAudioOn()) {
                controller.setMicEnabled(true);
            } else if (audioOn) {
                controller.stopRecording();
            } else {
                controller.dismissDialog();
            }
        } else if (id == R.id.meet_btn_video) {
            // the presenter's turnOffCamera stops my video, setViewMode opens the given camera
            if (LiveMeetManager.getInstance().isMyVideoOn()) {
                controller.turnOffCamera();
            } else {
                controller.setViewMode(CameraController.CameraFacing.Front.getCode());
            }
        } else if (id == R.id.meet_btn_camera) {
            controller.switchCamera();
        } else if (id == R.id.meet_btn_share) {
            // the presenter's onEvent shares the screen once I consent to its capture,
            // setRecordEnabled(false) stops my screen share
            if (LiveMeetManager.getInstance().isScreenShareJoined()) {
                controller.setRecordEnabled(false);
                stopScreenShareService();
            } else {
                showShareMenu();
            }
        } else if (id == R.id.meet_btn_chat) {
            // the meet's chat opens in a stack screen; what I read there is no longer unread
            controller.clearChatBadge();
            ToastUtil.startStackActivityWithFragment(getActivity(), NavigationHelper.getActivityClass(8),
                    LiveChatFragment.class.getName(), null);
        } else if (id == R.id.meet_title) {
            // the meet's host, ID, password and link, to share
            ToastUtil.startStackActivityWithFragment(getActivity(), NavigationHelper.getActivityClass(8),
                    MeetSimpleDetailFragment.class.getName(), null);
        } else if (id == R.id.meet_btn_record) {
            // the presenter's toggleCamera starts (or resumes) the meet's recording,
            // stopMeetRecording stops it
            if (LiveMeetManager.getInstance().getRecordingStatus() == MeetSessionApi.RecordingState.STARTED
                    || LiveMeetManager.getInstance().getRecordingStatus() == MeetSessionApi.RecordingState.RESUMED) {
                controller.stopMeetRecording();
            } else {
                controller.toggleCamera();
            }
        } else if (id == R.id.meet_sharing_banner) {
            // another's screen share on offer: I join it and see it
            if (!LiveMeetManager.getInstance().isScreenShareJoined() && !LiveMeetManager.getInstance().isSelfSharing()) {
                LiveMeetManager.getInstance().joinScreenShare(new com.belrazo.meetsdk.Callback<Void>() {
                    @Override
                    public void onCompleted(Void v) {
                        showSharedScreen();
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        showError(error.getMessage());
                    }
                });
            }
        } else if (id == R.id.meet_btn_leave || id == R.id.meet_bg_call) {
            endMeetSession();
        }
    }

    /**
     * With my consent the whole screen is captured: ScreenShareService holds the projection the
     * consent gives, and the presenter shares through it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        attachmentHandler.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCREEN_CAPTURE || resultCode != Activity.RESULT_OK || controller == null) {
            return;
        }
        Context app = getActivity().getApplicationContext();
        Intent service = new Intent(app, ScreenShareService.class);
        service.putExtra("result_code", resultCode);
        service.putExtra("data", data);
        app.startService(service);
        screenShareConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (controller != null) {
                    controller.onEvent(((ScreenShareService.LocalBinder) binder).getService().getMediaProjection());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        app.bindService(service, screenShareConnection, Context.BIND_AUTO_CREATE);
    }

    private void stopScreenShareService() {
        if (screenShareConnection != null) {
            Context app = getActivity().getApplicationContext();
            app.unbindService(screenShareConnection);
            app.stopService(new Intent(app, ScreenShareService.class));
            screenShareConnection = null;
        }
    }

    /**
     * The shared screen's pages, from the screen share provider, fill the share area.
     */
    private void showSharedScreen() {
        ScreenShareProviderImpl provider = LiveMeetManager.getInstance().getScreenShareProvider();
        View area = getView() != null ? getView().findViewById(R.id.meet_share_container) : null;
        if (provider == null || area == null) {
            return;
        }
        android.support.v4.app.Fragment pages = provider.createScreenShareFragment();
        if (pages == null) {
            return;
        }
        area.setVisibility(View.VISIBLE);
        getRetainedChildFragmentManager().beginTransaction().replace(R.id.meet_share_container, pages).commitNow();
        // while the sharer pauses, the pause screen stands in for the pages
        provider.setStateListener(new ScreenShareProvider.ShareStateListener() {
            @Override
            public void onShareStarted(ChatPanel provider) {
            }

            @Override
            public void onShareConnecting(ChatPanel provider) {
            }

            @Override
            public void onSharePaused(ChatPanel provider) {
                showPauseScreen();
            }

            @Override
            public void onShareResumed(ChatPanel provider) {
                showSharedScreen();
            }

            @Override
            public void onShareStopped(ChatPanel provider) {
            }
        });
    }

    private void hideSharedScreen() {
        View area = getView() != null ? getView().findViewById(R.id.meet_share_container) : null;
        FragmentManager fm = getRetainedChildFragmentManager();
        android.support.v4.app.Fragment shareView = FragmentUtils.findFragmentById(fm, R.id.meet_share_container);
        if (shareView != null) {
            fm.beginTransaction().remove(shareView).commitNow();
        }
        if (area != null) {
            area.setVisibility(View.GONE);
        }
    }

    // ---- call view ----

    protected boolean hasCallView() {
        return callPanel != null && callPanel.getVisibility() == View.VISIBLE;
    }

    protected void setupCallView() {
        if (callPanel != null) {
            callPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves the call look for the full meet: the call panel goes and the participant list
     * fills the control area.
     */
    public void switchToMeetView() {
        if (callPanel != null) {
            callPanel.setVisibility(View.GONE);
        }
        FragmentManager fm = getRetainedChildFragmentManager();
        if (FragmentUtils.findFragmentById(fm, R.id.meet_control_container) == null) {
            ParticipantListFragment list = new ParticipantListFragment();
            FragmentUtils.addFragmentWithBundle(fm, list, null, R.id.meet_control_container);
            list.setMeetFragment(this);
        }
    }

    protected void playRingback() {
        if (ringback == null) {
            ringback = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
        }
        ringback.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    protected void releaseRingback() {
        if (ringback != null) {
            ringback.stopTone();
            ringback.release();
            ringback = null;
        }
    }

    protected void onPeerConnected() {
        connectedTime = System.currentTimeMillis();
        onCallConnected();
    }

    /**
     * Called every second while a call is connected; the call screens show the elapsed time.
     */
    protected void onCallConnected() {
    }

    protected void updateCallState(CallState state) {
        if (state == CallState.CONNECTED) {
            if (connectedTime == 0) {
                connectedTime = System.currentTimeMillis();
            }
            handler.removeMessages(MSG_CALL_TIMER);
            onCallConnected();
        } else if (state == CallState.RINGING && statusText != null) {
            statusText.setText(R.string.Calling_);
        }
    }

    /**
     * Closes the screen with the result after delayMillis, so a last status stays readable.
     */
    protected void finishWithResult(int resultCode, long delayMillis) {
        releaseRingback();
        handler.removeMessages(MSG_CALL_TIMER);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_FINISH, resultCode, 0), delayMillis);
    }

    private void finishNow(int resultCode) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.setResult(resultCode);
            activity.finish();
        }
    }

    protected void finishActivity() {
        finishNow(Activity.RESULT_OK);
    }

    /**
     * The user leaves (or, as host, ends) the meet; the screen closes when the presenter reports
     * the meet ended.
     */
    protected void endMeetSession() {
        if (controller != null) {
            controller.leaveMeetOrEnd();
        } else {
            finishActivity();
        }
    }

    protected void exitAnnotation() {
        hideAnnotation();
    }

    // ---- MeetView ----

    private void toast(String text) {
        if (getActivity() != null && text != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    private void show(View v, boolean visible) {
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCallStateChanged(CallState callState) {
        updateCallState(callState);
    }

    @Override
    public void onMeetEnded() {
        finishActivity();
    }

    @Override
    public void showMeetEnded() {
        onMeetEnded();
    }

    @Override
    public void finishView() {
        finishActivity();
    }

    @Override
    public void setMeetTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void setMeetName(String name) {
        // a meet board without a name of its own keeps the topic as its title
        if (!TextUtils.isEmpty(name)) {
            setMeetTitle(name);
        }
    }

    @Override
    public void setTopic(String topic) {
        setMeetTitle(topic);
    }

    @Override
    public void refreshTitle() {
        if (controller != null && controller.getUserBinder() != null) {
            setMeetTitle(controller.getUserBinder().getName());
        }
    }

    @Override
    public void showPeerName(String name) {
        if (peerNameText != null) {
            peerNameText.setText(name);
        }
    }

    @Override
    public void showPeerAvatar(String avatarPath, String name) {
        showPeerName(name);
    }

    @Override
    public void showHostName(String hostName) {
        showPeerName(hostName);
    }

    @Override
    public void setMuteState(boolean muted) {
        setMyAudioOn(!muted);
    }

    @Override
    public void setMyAudioOn(boolean on) {
        audioOn = on;
        if (muteButton != null) {
            muteButton.setText(on ? R.string.Mute : R.string.Unmute);
        }
    }

    @Override
    public void setAudioConnected(boolean connected) {
        show(muteButton, connected);
    }

    @Override
    public void hideMuteButton() {
        show(muteButton, false);
    }

    @Override
    public void setAudioVideo(boolean audio, boolean video) {
        setMyAudioOn(audio);
        setCameraOn(video);
    }

    @Override
    public void setCameraOn(boolean on) {
        if (videoButton != null) {
            videoButton.setSelected(on);
        }
    }

    @Override
    public void showAudioConnecting() {
        if (statusText != null) {
            statusText.setText(R.string.Connecting);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideAudioConnecting() {
        if (statusText != null && !hasCallView()) {
            statusText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAudioConnectFailed(MeetError error) {
        hideAudioConnecting();
        showErrorMessage(error != null ? error.getCode() : 0, error != null ? error.getMessage() : null);
    }

    @Override
    public void onAudioJoinFailed(MeetError error) {
        onAudioConnectFailed(error);
    }

    @Override
    public void updateAudioRoute(boolean bluetoothOn, boolean speakerOn, boolean update) {
        setSpeakerOn(speakerOn);
    }

    @Override
    public void setSpeakerOn(boolean on) {
    }

    @Override
    public void setSpeaking(boolean speaking) {
        if (muteButton != null) {
            muteButton.setActivated(speaking);
        }
    }

    @Override
    public void setHost(boolean host) {
        show(shareButton, host);
    }

    @Override
    public void updateMyself(AudioComponentEntity myself) {
        if (myself != null) {
            setHost(myself.isHost() || myself.isPresenter());
            setMyAudioOn(myself.isInVoipChannel() && !myself.isVoipMuted());
        }
    }

    @Override
    public void onBinderChanged(AudioComponentEntity audioComponentEntity) {
        updateMyself(audioComponentEntity);
    }

    @Override
    public void setMeetBinder(AudioComponentEntity audioComponentEntity) {
        updateMyself(audioComponentEntity);
    }

    @Override
    public void updateMeetStatus(int status) {
        if (status == 0) {
            onMeetEnded();
        }
    }

    @Override
    public void setRecordingState(MeetSdk.RecordingState recordingState) {
        setRecordingOn(recordingState == MeetSdk.RecordingState.Started);
    }

    @Override
    public void setRecordingOn(boolean on) {
        show(recordingText, on);
    }

    @Override
    public void showRecordingIcon() {
        setRecordingOn(true);
    }

    @Override
    public void hideRecordingIcon() {
        setRecordingOn(false);
    }

    @Override
    public void showRecordingTip() {
        showRecordingIcon();
    }

    @Override
    public void onTimeChanged(long hour, long minute, long second) {
        if (meetInfoTime != null) {
            meetInfoTime.setText(hour > 0 ? String.format("%d:%02d:%02d", hour, minute, second)
                    : String.format("%02d:%02d", minute, second));
        }
    }

    @Override
    public void setChatBadge(int count) throws ChatBadgeException {
        if (count < 0) {
            throw new ChatBadgeException("negative unread count " + count);
        }
        if (chatButton != null) {
            chatButton.setText(count > 0 ? getString(R.string.meet_ui_chat) + " " + count : getString(R.string.meet_ui_chat));
        }
    }

    @Override
    public void clearBadge() {
    }

    @Override
    public void setShareButtonVisible(boolean visible) {
        show(shareButton, visible);
    }

    @Override
    public void setShareOn(boolean on) {
        show(bannerText, on);
    }

    @Override
    public void setScreenShareOn(boolean on) {
        setShareOn(on);
    }

    @Override
    public void showSharingBanner() {
        setShareOn(true);
    }

    @Override
    public void hideSharingBanner() {
        setShareOn(false);
    }

    @Override
    public void onFileSharingStarted() {
        showSharingBanner();
        showPresenting();
    }

    @Override
    public void onFileSharingStopped() {
        hideSharingBanner();
        hideSharedScreen();
    }

    /**
     * The presented file fills the share area: the live share view (its annotation panel) holds
     * the file presenting's pages.
     */
    private void showPresenting() {
        FilePresentingProviderImpl provider = LiveMeetManager.getInstance().getFilePresentingProvider();
        View area = getView() != null ? getView().findViewById(R.id.meet_share_container) : null;
        if (provider == null || area == null) {
            return;
        }
        android.support.v4.app.Fragment pages = provider.getFragment();
        if (pages == null) {
            return;
        }
        area.setVisibility(View.VISIBLE);
        LiveShareViewFragment presenting = new MeetException();
        presenting.setPageListener(new LiveShareViewFragment.PageViewListener() {
            @Override
            public void onToolSelected() {
            }

            @Override
            public void onSnapClicked() {
            }

            @Override
            public void onAnnotationStarted() {
            }

            @Override
            public void onAnnotationStopped() {
            }

            @Override
            public Page2 getCurrentNote() {
                return LiveMeetManager.getInstance().getCurrentPage();
            }
        });
        getRetainedChildFragmentManager().beginTransaction().replace(R.id.meet_share_container, presenting).commitNow();
        presenting.getChildFragmentManager().beginTransaction().replace(R.id.fl_pager_holder, pages).commitNow();
    }

    @Override
    public void onFileSharingUpdated() {
        showSharingBanner();
    }

    @Override
    public void onScreenShareStarting() {
        showProgress();
    }

    @Override
    public void onScreenShareOn() {
        hideProgress();
        showSharingBanner();
    }

    @Override
    public void onScreenSharingStopped() {
        hideSharingBanner();
        hideSharedScreen();
    }

    @Override
    public void showJoinScreenShare() {
        showSharingBanner();
    }

    @Override
    public void hideSharePanel() {
        hideSharingBanner();
    }

    @Override
    public void onShareFailed(int errorCode, String message) {
        hideProgress();
        showErrorMessage(errorCode, message);
    }

    @Override
    public void onShareLimitReached() {
        hideProgress();
    }

    @Override
    public void showErrorMessage(int errorCode, String message) {
        toast(message);
    }

    @Override
    public void showJoinError(int errorCode, String message) {
        showErrorMessage(errorCode, message);
    }

    @Override
    public void showWarning(int code, String message) {
        toast(message);
    }

    @Override
    public void showInfo(int code, String message) {
        toast(message);
    }

    @Override
    public void showMessageDialog(int errorCode, String message) {
        toast(message);
    }

    @Override
    public void showMessage(String text, int type) {
        toast(text);
    }

    @Override
    public void showMessage(int resId) {
        if (getActivity() != null) {
            toast(getString(resId));
        }
    }

    @Override
    public void showChatMessage(String str, String str2) {
        toast(str2);
    }

    @Override
    public void showNotification(String userName, int status) {
        toast(userName);
    }

    @Override
    public void showSaveError(int errorCode, String message) {
        showErrorMessage(errorCode, message);
    }

    @Override
    public void onInviteFailed(int errorCode, String message) {
        showErrorMessage(errorCode, message);
    }

    @Override
    public void onJoinVideoFailed(int errorCode, String message) {
        showErrorMessage(errorCode, message);
    }

    @Override
    public void removeCallHandler(MeetError meetError) {
    }

    @Override
    public void setCallHandler(MeetError meetError) {
        if (meetError != null) {
            showErrorMessage(meetError.getCode(), meetError.getMessage());
        }
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        hideProgress();
    }

    @Override
    public void hideSpinner() {
        hideProgress();
    }

    @Override
    public void setProgress(int progress) {
    }

    @Override
    public void showParticipantList() {
        switchToMeetView();
    }

    @Override
    public void hideParticipantList() {
    }

    @Override
    public void showRoster() {
        showParticipantList();
    }

    @Override
    public void hideRoster() {
        hideParticipantList();
    }

    @Override
    public void setParticipantCount(int count) {
    }

    @Override
    public void onGroupCall() {
        switchToMeetView();
    }

    @Override
    public void onPeerJoined() {
        onPeerConnected();
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        show(meetPanel, !fullScreen);
    }

    @Override
    public void onFullScreen() {
        setFullScreen(meetPanel != null && meetPanel.getVisibility() == View.VISIBLE);
    }

    @Override
    public void setControlsState(boolean first, boolean second, boolean third) {
        if (muteButton != null) {
            muteButton.setEnabled(first);
        }
        if (videoButton != null) {
            videoButton.setEnabled(second);
        }
        if (shareButton != null) {
            shareButton.setEnabled(third);
        }
    }

    @Override
    public void hideKeyboard() {
    }

    @Override
    public void enableChat() {
    }

    @Override
    public void hideChat() {
    }

    @Override
    public void onEvent(Object event) {
    }

    @Override
    public void removeEvent(Object event) {
    }

    @Override
    public void refreshView() {
        refreshTitle();
    }

    @Override
    public void resetView() {
        hideSharingBanner();
        setRecordingOn(false);
    }

    @Override
    public void setOrgId(String orgId) {
    }

    @Override
    public void setPreviewRegion(boolean visible, RectF rectF) {
    }

    @Override
    public void showBinder(UserBinder userBinder, Folder3 folder3) {
    }

    @Override
    public void showPassword(String meetLink) {
        mMeetLink = meetLink;
    }

    @Override
    public void showPauseScreen() {
        if (getView() != null && getView().findViewById(R.id.meet_share_container) != null) {
            getRetainedChildFragmentManager().beginTransaction()
                    .replace(R.id.meet_share_container, new ScreenSharePauseFragment()).commitNow();
        }
    }

    @Override
    public void showPermissionDenied() {
    }

    /**
     * The meet's share menu: what I pick there is shared in the meet by the presenter.
     */
    @Override
    public void showShareMenu() {
        // what I share is presented through the meet's file presenting, which I join first
        if (LiveMeetManager.getInstance().getFilePresentingProvider() == null) {
            LiveMeetManager.getInstance().joinFileSharing(null);
        }
        attachmentHandler.showFileSelector(getChildFragmentManager());
    }

    /**
     * The share menu's sharing request (its item 70) shares my screen: it asks for my consent to
     * capture the screen first.
     */
    @Override
    public void onSharingRequested() {
        MediaProjectionManager projections = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projections.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    @Override
    public void onFilePicked(Uri file) {
        controller.startShareFile(file);
    }

    @Override
    public void onFilePathSelected(String filePath) {
        controller.updateName(filePath, null);
    }

    @Override
    public void onBinderPagesImported(String binderId, List<BoardFile> files) {
        controller.sendInvite(binderId, files);
    }

    @Override
    public void onVideoPicked(MediaPickTask.VideoInfo video) {
        controller.shareVideo(video);
    }

    @Override
    public void onWebUrlSelected(String url, String title) {
        controller.sendMessage(title, url);
    }

    @Override
    public void onWebNoteCreated(String filePath, String fileName) {
        controller.updateName(filePath, fileName);
    }

    @Override
    public void onGeoLocationPicked(MediaPickTask.ImageInfo info, String locationText) {
        controller.shareImage(info, locationText);
    }

    @Override
    public void onBinderItemSelected(Device binder, Folder2 folder) {
        controller.updateMeet(binder, folder);
    }

    @Override
    public void startVideo() {
        setCameraOn(true);
        // the meet's video shows in the video area, above the participants
        View area = getView() != null ? getView().findViewById(R.id.meet_video_container) : null;
        if (area != null) {
            area.setVisibility(View.VISIBLE);
            FragmentManager fm = getRetainedChildFragmentManager();
            if (FragmentUtils.findFragmentById(fm, R.id.meet_video_container) == null) {
                MeetVideoFragment video = new MeetVideoFragment();
                video.setShowOwnerView(true);
                FragmentUtils.addFragmentWithBundle(fm, video, null, R.id.meet_video_container);
            }
        }
    }

    @Override
    public void stopVideo() {
        setCameraOn(false);
    }

    /**
     * A tap on the video shows or hides the meet toolbar.
     */
    @Override
    public void onVideoAction() {
        onFullScreen();
    }

    @Override
    public void clearVideo() {
        setCameraOn(false);
    }

    @Override
    public void addVideoView(Object videoView) {
    }

    @Override
    public void removeVideoView(Object videoView) {
    }

    @Override
    public void onCameraSwitched(int camera) {
    }

    @Override
    public void drawAnnotation(RectF rectF, ToolType toolType, boolean enabled) {
    }

    @Override
    public void hideAnnotation() {
    }

    @Override
    public void updateScreenInfo(RectF rect, ToolType toolType, boolean enabled) {
        drawAnnotation(rect, toolType, enabled);
    }

    @Override
    public void updateScreenScale(boolean scaled, RectF rect) {
    }

    @Override
    public void onSharingScaled() {
    }

    @Override
    public void onAnnotationChanged(String id, String name) {
    }

    @Override
    public void onRequestResult(boolean granted) {
    }

    @Override
    public void onMeetUpdated() {
        refreshTitle();
    }

    @Override
    public void onMeetRestored() {
        refreshTitle();
    }

    @Override
    public void onMeetListUpdated() {
    }

    @Override
    public void onPinRequested() {
        // the participant list's "Call using VoIP": join the audio
        if (!controller.isAudioOn()) {
            controller.setMicEnabled(true);
        }
    }

    @Override
    public void onPinUpdated() {
        // the participant list's "Dial in": the meet's dial-in numbers open in a stack screen
        ToastUtil.startStackActivityWithFragment(getActivity(), NavigationHelper.getActivityClass(8),
                DialInFragment.class.getName(), null);
    }

    @Override
    public void onViewModeChanged(boolean organizer) {
        setHost(organizer);
    }

    @Override
    public void onModeChanged() {
    }

    @Override
    public void onInviteSent() {
    }

    @Override
    public void showFiles() {
    }

    @Override
    public void onCopyStarted() {
        showProgress();
    }

    @Override
    public void onCopyFailed() {
        hideProgress();
    }

    @Override
    public void onFileSaved() {
        hideProgress();
    }
}
