package com.belrazo.sdk2.meet;

import com.belrazo.meetsdk.CameraController;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.CallState;

import java.util.List;

public interface CallSession {
    /**
     * A call has exactly two parties. hangup force-ends the meet at this roster size, and more
     * than this many joined counts as a meet.
     */
    int MAX_PARTICIPANT_COUNT = 2;
    int CALL_TYPE_AUDIO = 0;
    int CALL_TYPE_PBX = 1;
    int CALL_TYPE_NONE = 2;

    /**
     * Callbacks a call session uses to report state, reconnect progress, its end, and a switch to
     * a full meet.
     */
    interface EventListener {
        void onCallStateChanged(CallState callState);
        void onCallSessionEnded(CallSession callSession);
        void onMeetStarted(CallSession callSession, MeetSession meetSession);

        void onCallSessionReconnecting(CallSession callSession);

        void onCallSessionReconnected(CallSession callSession);

        void onCallSessionReconnectFailed(CallSession callSession);
    }

    /**
     * Invite other users to join the call.
     *
     * @param users    The users to be added.
     * @param listener The result callback.
     */
    void addUsers(List<User> users, ApiCallback<MeetSession> listener);

    CallState getCallState();

    MeetSession getMeetSession();

    Meet getMeet();

    User getPeer();

    void hangup(ApiCallback<String> listener);

    boolean isInCall();

    /**
     * mute a voice call
     */
    void mute(boolean mute, ApiCallback<Void> listener);

    void sendDtmfCode(char code);

    void setEventListener(CallSession.EventListener listener);

    void startFileSharing(String filePath, ApiCallback<MeetSession> listener);

    /**
     * Add local video stream to the call
     */
    void startMyVideo(CameraController.CameraFacing source, ApiCallback<MeetSession> listener);

    /**
     * Start a screen sharing.
     *
     * @param listener callback for result
     */
    void startScreenSharing(final ApiCallback<MeetSession> listener);

    void startWhiteboardSharing(final ApiCallback<MeetSession> listener);

    void switchToMeet();


}
