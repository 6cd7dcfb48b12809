package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.meetsdk.MeetSdk.MediaType;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.session.MeetSessionApi.MeetJoinConfig;

import java.util.List;
import java.util.Map;

/**
 * One live meet session of a binder: its state, participants, pages and the requests on them.
 */
public interface MeetSession2 {
    boolean isDeleted();

    Page2 getOwner();

    boolean isInvited();

    boolean isLocked();

    String getMeetId();

    boolean isRecording();

    List<BoardFile> getFiles();

    boolean isPresenting();

    Participant getHost();

    int getRecordingStatus();

    Participant getPresenter();

    Page2 getCreator();

    String getTitle();

    boolean isStarted();

    List<EntityBase> getPages();

    boolean isMuted();

    boolean isVideoOn();

    Participant getCurrentSpeaker();

    boolean isAudioConnected();

    void cleanup();

    List<Participant> getParticipants();

    boolean isUCMeet();

    boolean isHost();

    String getPasscode();

    boolean isConnected();

    Binder2 getMeetOptions();

    void loadParticipants(Callback<List<EntityBase>> callback);

    void fetchMeetUrl(Callback<String> callback);

    void stopVideo(Callback<Void> callback);

    UserBinder getBinder();

    void startRecording(Callback<Boolean> callback);

    void leaveMeet(Callback<Void> callback);

    void startVideo(Callback<Void> callback);

    void queryMeetStatus(Callback<Boolean> callback);

    void initialize(BinderSdkApi sdk, MeetEventListener listener, ParticipantListener rosterListener);

    void endMeet(Callback<Void> callback);

    void unmuteParticipant(Participant participant, Callback<Boolean> callback);

    void addCommandListener(CommandListener listener);

    void setSpeakerOn(boolean result);

    Page2 findUser(String userboardId);

    void removePageListener(PageListener listener);

    void startMeet(MeetJoinConfig config, Callback<String> callback);

    void createMeet(String sessionId, String rosterName, String rosterEmail, String password, Callback<String> callback);

    void refreshMeetState(Callback<Boolean> callback);

    void joinMeet(String pageId, Callback<Void> callback);

    void setVideoEnabled(boolean setToDefault, Callback<Boolean> callback);

    void muteParticipant(Participant participant, Callback<Boolean> callback);

    Participant getParticipantById(long userId);

    Participant getParticipantByUserId(String userId);

    void inviteToMeet(List<String> phoneNums, List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> gids, Map<String, List<String>> crossOrgUniqueIds, String msg, Callback<Void> callback);

    void updateFiles(List<BoardFile> files, Callback<Void> callback);

    void addPageListener(PageListener listener);

    void setPasscode(String tag, String message);

    void addRoleListener(RoleListener listener);

    void getRecordingUrl(ResultHandler resultHandler);

    void updateMeetInfo(AudioComponentEntity participant, Callback<Void> callback);

    void sendEvent(String pageId, int distance, long velocity, Callback<Void> callback);

    interface MeetEventListener {
        void onConnected();

        void onDisconnected();

        void onMeetEnded();

        void onMessageReceived(String result);

        void onLockChanged();

        void onUnmuted();

        void onSessionUpdated();

        void onRecordingStarted();

        void onStatusChanged(int status);

        void onTimeUpdated(long timeInSeconds);
    }

    interface ParticipantListener {
        void onSessionStarted();

        void onSessionEnded();

        void onParticipantJoined(Participant participant);

        void onParticipantLeft(Participant participant);

        void onParticipantUpdated(Participant participant);
    }

    interface RoleListener {
        void onRoleAdded(MediaType mediaType);

        void onRoleRemoved(MediaType mediaType);
    }

    interface PageListener {
        void onFileCreated(BoardFile file);

        void onFileUpdated(BoardFile file);

        void onFileDeleted(BoardFile file);

        void onPagesCreated(List<Page2> pages);

        void onPagesDeleted(List<Page2> pages);
    }

    interface BooleanCallback {
        void handle(boolean result);
    }

    interface CommandListener {
        void onCommand(String title, BooleanCallback handler);
    }
}
