/*
 * Declares the operations the meet screen calls on its presenter. These are state queries for
 * audio, video, recording, hosting, connection, sharing and locking, plus actions that control the
 * session, share media and files, and send chat messages and invites. It is a Presenter bound to
 * MeetView with Void as the second type argument.
 */
package com.belrazo.binder.ui.meet;

import android.net.Uri;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.session.MeetSessionApi;

import java.util.List;

/**
 * Contract between the meet screen and its logic, where T is not used by any method here.
 * getMeetSession returns a recording state rather than a session object. stopSharing and
 * disconnectMeet report their result through the meet SDK Callback, not the binder service one.
 */
public interface MeetPresenter<T> extends Presenter<MeetView, Void> {
    boolean isAudioMuted();

    boolean isRecording();

    boolean isAudioOn();

    boolean isVideoOn();

    boolean isHost();

    boolean isConnected();

    boolean isScreenSharing();

    boolean isChatVisible();

    void clearChatBadge();

    boolean canRecord();

    boolean isMeetSessionActive();

    boolean isLocked();

    void setRecordEnabled(boolean isChecked);

    void hangUp();

    void switchCamera();

    void toggleCamera();

    void startAudio();

    void stopRecording();

    void dismissDialog();

    void turnOffCamera();

    void showMessage(String seats);

    void updateName(String entity, String meetName);

    void showToast(String str);

    void finishMeet();

    void resumeMeet();

    void reload();

    /**
     * The mode is a raw int; this interface puts no limit on its values.
     */
    void setViewMode(int mode);

    void setMicEnabled(boolean enabled);

    void setMeetPassword(String password);

    void sendInvite(String emailSubject, List<BoardFile> files);

    void stopShare();

    void leaveMeetOrEnd();

    MeetSessionApi.RecordingState getMeetSession();

    AudioComponentEntity getMeetEntity();

    void disconnectMeet(Callback<Void> callback);

    void stopSharing(Callback<Void> callback);

    UserBinder getUserBinder();

    void sendMessage(String message, String videoFile);

    void shareVideo(MediaPickTask.VideoInfo entity);

    void startShareFile(Uri path);

    void shareImage(MediaPickTask.ImageInfo entity, String message);

    /**
     * Takes a plain Object, so any event, including the MeetEventBus event classes, can be passed
     * in. Implementations must test the type themselves.
     */
    void onEvent(Object object);

    void stopMeetRecording();

    void updateMeet(Device entity, Folder2 folder);
}
