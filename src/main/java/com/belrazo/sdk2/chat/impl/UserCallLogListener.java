/*
 * Finishes a phone-number call: once the call log is created, it builds a CallSessionImpl from the
 * log and the meet's binder, stores it on the chat client and returns it to the caller. On failure
 * it reports the error and leaves the meeting. The client and callback come from the
 * UserCallQueryListener that sent the request.
 */
package com.belrazo.sdk2.chat.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

class UserCallLogListener implements Callback<UserCallLog> {

    final UserCallQueryListener parent;
    final UserBinder binder;

    UserCallLogListener(UserCallQueryListener parent, UserBinder binder) {
        this.parent = parent;
        this.binder = binder;
    }

    @Override
    public void onCompleted(UserCallLog userCallLog) {
        Log.i(ChatClientImpl.LOG_TAG, "createCallLog: completed");
        // The created log is passed to tryCancelCall so a canceled call can be handled with it; a
        // true result ends the flow here.
        if (parent.chatClient.tryCancelCall(parent.callback, userCallLog))
            return;
        Call call = new Call(userCallLog);
        MeetSessionImpl base = new MeetSessionImpl(binder);
        // The session is stored on the shared chat client before the callback fires, so the caller
        // finds it already set.
        parent.chatClient.callSession = new CallSessionImpl(call, base);
        parent.callback.onCompleted(parent.chatClient.callSession);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(ChatClientImpl.LOG_TAG, "createCallLog: errorCode={}, message={}", errorCode, errorMessage);
        parent.callback.onError(errorCode, errorMessage);
        // The meet started earlier is left, since no call session will exist for it.
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }
}
