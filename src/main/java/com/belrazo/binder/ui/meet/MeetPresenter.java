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
 * getMeetSession returns a recording state rather than a session object. connectMeet and
 * disconnectMeet report their result through the meet SDK Callback, not the binder service one.
 */
public interface MeetPresenter<T> extends Presenter<MeetView, Void> {
    boolean canRecord();

    void cleanup4();

    void clearChat();

    void connectMeet(Callback<Void> callback);

    void disconnectMeet(Callback<Void> callback);

    void dismissDialog();

    void finishMeet();

    MeetSessionApi.RecordingState getMeetSession();

    UserBinder getUserBinder();

    void hangUp();

    boolean isAudioMuted();

    boolean isAudioOn();

    boolean isChatVisible();

    boolean isConnected();

    boolean isHost();

    boolean isJoined();

    boolean isLocked();

    boolean isRecording();

    boolean isScreenSharing();

    boolean isVideoOn();

    void onEvent(Object obj);

    void openFile(MediaPickTask.VideoInfo videoInfo);

    void pauseMeet();

    void reconnect();

    void reload();

    void resumeMeet();

    void sendInvite(MediaPickTask.ImageInfo imageInfo, String str);

    void sendMessage(String str, String str2);

    void setMeetPassword(String str);

    void setMicEnabled(boolean enabled);

    void setRecordEnabled(boolean enabled);

    void showMessage(String str);

    void showToast(String str);

    void startAudio();

    void stopRecording();

    void stopShare();

    void switchCamera();

    void toggleCamera();

    void updateMeet(Device device, Folder2 folder2);

    void updateName(String str, String str2);

    void updateParticipants(String str, List<BoardFile> list);

    void setViewMode(int mode);

    void setBannerImage(Uri bannerUri);

    AudioComponentEntity getMeetEntity();
}
