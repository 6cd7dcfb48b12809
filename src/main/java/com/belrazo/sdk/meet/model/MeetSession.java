/*
 * Live meet session as a Parcelable interface: it exposes the meet and its participants and starts
 * file, whiteboard, screen sharing and video. It invites users, ends or leaves the meet and
 * manages VoIP audio and the speaker. Results of actions come back through ApiCallback, while
 * state changes such as reconnection, screen share, video, participant changes and expiry are
 * pushed to listeners set by the setter methods.
 */
package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;

import java.util.List;

public interface MeetSession extends Parcelable {

    /**
     * Stages of restoring a dropped session connection, delivered to the reconnect listener.
     */
    enum ReconnectState {
        RECONNECTING,
        RECONNECTED,
        RECONNECT_FAILED,
        RECONNECT_TIMEOUT,
    }

    enum VoIPState {
        VoIP_JOINED,
        VoIP_LEFT,
    }

    enum ScreenShareState {
        SCREEN_SHARE_STARTED,
        SCREEN_SHARE_STOPPED
    }

    enum VideoState {
        VIDEO_STARTED,
        VIDEO_STOPPED
    }

    Meet getMeet();

    List<MeetParticipant> getParticipants();

    void startFileSharing(String fileID, ApiCallback<Void> callback);

    void startWhiteBoardSharing(String content, ApiCallback<Void> callback);

    void startScreenSharing(ApiCallback<Void> callback);

    void startVideo(int cameraIndex, ApiCallback<Void> callback);

    void cleanup();

    /**
     * Invites users given as User objects; the overload below takes a schedule ID and plain
     * participant strings instead.
     */
    void inviteParticipants(List<User> participants, ApiCallback<Void> callback);

    void inviteParticipants(String scheduleID, List<String> participants, ApiCallback<Void> callback);

    void forceEndMeet(ApiCallback<String> callback);

    /**
     * Both ending and leaving report a String result, unlike the Void results of the sharing
     * calls.
     */
    void endOrLeaveMeet(ApiCallback<String> callback);

    void joinVoIP(boolean share, ApiCallback<Void> callback);

    void leaveVoIP();

    void turnOnSpeaker(boolean bSpeaker);

    void setOnVoIPStateEventListener(EventListener<VoIPState> listener);

    void setOnReconnectEventListener(EventListener<ReconnectState> listener);

    void setOnMeetEndedEventListener(EventListener<Void> listener);

    void setOnScreenShareStateEventListener(EventListener<ScreenShareState> listener);

    void setOnParticipantJoinedEventListener(EventListener<MeetParticipant> listener);

    void setOnParticipantLeftEventListener(EventListener<MeetParticipant> listener);

    void setOnParticipantUpdatedEventListener(EventListener<MeetParticipant> listener);

    void setOnRecordingUrlReadyEventListener(EventListener<String> listener);

    /**
     * The will-expire event carries MeetExpiredData, while the expired event below carries only an
     * Integer.
     */
    void setOnMeetWillExpiredEventListener(EventListener<MeetExpiredData> listener);

    void setOnMeetExpiredEventListener(EventListener<Integer> listener);

    void setOnVideoStateEventListener(EventListener<VideoState> listener);

    void setOnUsersInvitedEventListener(EventListener<List<User>> listener);
}
