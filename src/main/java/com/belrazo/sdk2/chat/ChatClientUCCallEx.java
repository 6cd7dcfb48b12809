package com.belrazo.sdk2.chat;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

public interface ChatClientUCCallEx {
    void startCall(User user, ApiCallback<CallSession> cb);

    /**
     * Starts a call to a number rather than a known user.
     */
    void startPBXCall(String number, ApiCallback<CallSession> cb);

    void joinCall(Call call, ApiCallback<CallSession> cb);

    void rejectCall(Call call, ApiCallback<Void> cb);

    /**
     * Unlike the other call operations, cancelling takes only a numeric call id and reports no
     * result.
     */
    void cancelCall(int callId);

    /**
     * Registers the listener that receives new and updated calls as lists.
     */
    void setCallEventListener(CallEventListener listener);

    interface CallEventListener {
        /**
         * called when new call is received.
         * @param calls the new calls.
         */
        void onCallsReceived(List<Call> calls);

        /**
         * called when one call is updated
         * @param calls the updated calls.
         */
        void onCallsUpdated(List<Call> calls);
    }
}
