/*
 * Extends CallSession with a call accessor and a separate listener type whose callbacks receive a
 * UCCallSession. Its setEventListener overloads the inherited one, since the parameter types
 * differ.
 */
package com.belrazo.sdk2.meet;

import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.Call;

public interface UCCallSession extends CallSession {

    interface EventListener {

        void onCallSessionEnded(UCCallSession callSession);
        void onMeetStarted(UCCallSession callSession, MeetSession meetSession);

        void onCallSessionReconnecting(UCCallSession callSession);
        void onCallSessionReconnected(UCCallSession callSession);
        void onCallSessionReconnectFailed(UCCallSession callSession);
    }


    void setEventListener(UCCallSession.EventListener listener);

    Call getCall();

}
