/*
 * Declares everything the presenter can ask the meet screen to show or change. This includes
 * loading and progress indicators, audio and video controls, recording state, the chat badge, the
 * participant roster, screen and file sharing, annotations, invites, and error or warning
 * messages. It extends BaseView and Stopwatch.TimeListener, so implementations must satisfy both.
 * Methods take plain values or meet SDK types such as MeetError, CallState and RecordingState, and
 * several hooks take a plain Object. Only setChatBadge declares a checked exception, the nested
 * ChatBadgeException.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.RectF;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.util.Stopwatch;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.sdk2.meet.model.CallState;

public interface MeetView extends BaseView, Stopwatch.TimeListener {
    void clearBadge();

    void clearVideo();

    /**
     * updateScreenInfo takes the same rectangle, tool type and flag, so implementations may route
     * both methods to the same drawing code.
     */
    void drawAnnotation(RectF rectF, ToolType toolType, boolean enabled);

    void enableChat();

    void finishView();

    void hideAnnotation();

    void hideChat();

    void hideKeyboard();

    void hideLoading();

    void hideMuteButton();

    void hideParticipantList();

    void hideRecordingIcon();

    void hideRoster();

    void hideSharePanel();

    void hideSpinner();

    void onBinderChanged(AudioComponentEntity audioComponentEntity);

    void onCallStateChanged(CallState callState);

    /**
     * onEvent and removeEvent take Object, so the implementation decides which event classes it
     * handles and ignores the rest.
     */
    void onEvent(Object event);

    void refreshTitle();

    void refreshView();

    void removeCallHandler(MeetError meetError);

    void removeEvent(Object event);

    void resetView();

    void setAudioVideo(boolean audio, boolean video);

    void setCallHandler(MeetError meetError);

    void setCameraOn(boolean on);

    void setControlsState(boolean first, boolean second, boolean third);

    void setFullScreen(boolean fullScreen);

    void setMeetBinder(AudioComponentEntity audioComponentEntity);

    void setMeetTitle(String title);

    void setMuteState(boolean muted);

    void setOrgId(String orgId);

    void setParticipantCount(int count);

    void setPreviewRegion(boolean visible, RectF rectF);

    void setProgress(int progress);

    void setRecordingOn(boolean on);

    /**
     * Uses MeetSdk.RecordingState, which is a different type from the
     * MeetSessionApi.RecordingState returned by MeetPresenter.getMeetSession.
     */
    void setRecordingState(MeetSdk.RecordingState recordingState);

    void setScreenShareOn(boolean on);

    void setShareOn(boolean on);

    void setSpeakerOn(boolean on);

    void showBinder(UserBinder userBinder, Folder3 folder3);

    void showChatMessage(String str, String str2);

    void showErrorMessage(int errorCode, String message);

    void showHostName(String hostName);

    void showInfo(int code, String message);

    void showJoinError(int errorCode, String message);

    void showLoading();

    void showMeetEnded();

    /**
     * showMessage is overloaded: this version takes text and an int type, and the other takes a
     * single resource id.
     */
    void showMessage(String text, int type);

    void showMessageDialog(int errorCode, String message);

    void showParticipantList();

    void showPassword(String meetLink);

    void showPauseScreen();

    void showPermissionDenied();

    void showRecordingIcon();

    void showRecordingTip();

    void showRoster();

    void showShareMenu();

    void showWarning(int code, String message);

    void startVideo();

    void stopVideo();

    /**
     * The only method here with a checked exception, so every caller must catch or declare
     * ChatBadgeException.
     */
    void setChatBadge(int count) throws ChatBadgeException;

    void showMessage(int resId);

    void showProgress();

    void hideProgress();

    void showAudioConnecting();

    void hideAudioConnecting();

    void setAudioConnected(boolean connected);

    void onAudioConnectFailed(MeetError error);

    void onAudioJoinFailed(MeetError error);

    /**
     * Three separate flags describe the route: bluetooth, speaker, and whether to apply the
     * update.
     */
    void updateAudioRoute(boolean bluetoothOn, boolean speakerOn, boolean update);

    void setMyAudioOn(boolean on);

    void setSpeaking(boolean speaking);

    void setHost(boolean host);

    void updateMyself(AudioComponentEntity myself);

    void setMeetName(String name);

    void setTopic(String topic);

    void updateMeetStatus(int status);

    void onMeetEnded();

    void onMeetUpdated();

    void onMeetRestored();

    void onMeetListUpdated();

    void onPinRequested();

    void onPinUpdated();

    void onViewModeChanged(boolean organizer);

    void onModeChanged();

    void onFullScreen();

    void onGroupCall();

    void onPeerJoined();

    void showPeerName(String name);

    void showPeerAvatar(String avatarPath, String name);

    void showNotification(String userName, int status);

    void onCameraSwitched(int camera);

    void onJoinVideoFailed(int errorCode, String message);

    /**
     * Video views are passed as Object, so implementations must cast them to their real view type
     * before adding or removing them.
     */
    void addVideoView(Object videoView);

    void removeVideoView(Object videoView);

    void setShareButtonVisible(boolean visible);

    void showSharingBanner();

    void hideSharingBanner();

    void onFileSharingStarted();

    void onFileSharingStopped();

    void onFileSharingUpdated();

    void onScreenShareStarting();

    void onScreenShareOn();

    void onScreenSharingStopped();

    void showJoinScreenShare();

    void onSharingScaled();

    void updateScreenInfo(RectF rect, ToolType toolType, boolean enabled);

    void updateScreenScale(boolean scaled, RectF rect);

    void onShareFailed(int errorCode, String message);

    void onShareLimitReached();

    void onAnnotationChanged(String id, String name);

    void onRequestResult(boolean granted);

    void onInviteSent();

    void onInviteFailed(int errorCode, String message);

    void showFiles();

    void onCopyStarted();

    void onCopyFailed();

    void onFileSaved();

    void showSaveError(int errorCode, String message);

    /**
     * A checked exception, since it extends Exception directly; it carries only a message.
     */
    public static class ChatBadgeException extends Exception {
        public ChatBadgeException(String exceptionMessage) {
            super(exceptionMessage);
        }
    }
}
