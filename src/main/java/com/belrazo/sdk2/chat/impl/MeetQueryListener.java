/*
 * Handles the result of a meet query for a call to a peer user. On success it builds a call log
 * request from the session key, the returned binder's board id and the peer's user id, then sends
 * it with a CallLogListener that completes the call. On failure it reports the error to the caller
 * and leaves the meeting.
 */
package com.belrazo.sdk2.chat.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CallLogService;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

class MeetQueryListener implements Callback<UserBinder> {

    final ChatClientImpl chatClient;
    final String sessionKey;
    final User2 peerUser;
    final ApiCallback callback;

    MeetQueryListener(ChatClientImpl chatClient, String sessionKey, User2 peerUser, ApiCallback callback) {
        this.chatClient = chatClient;
        this.sessionKey = sessionKey;
        this.peerUser = peerUser;
        this.callback = callback;
    }

    @Override
    public void onCompleted(UserBinder userBinder) {
        Log.i(ChatClientImpl.LOG_TAG,"queryMeet: success.");
        // The request is built and sent only when the client has a call log interactor.
        if (chatClient.callLogsInteractor != null) {
            CallLogService.CallLogRequest request = new CallLogService.CallLogRequest();
            request.callStatus = 100;
            request.callType = 10;
            request.clientType = 10;
            request.sessionKey = sessionKey;
            request.boardId = userBinder.getBoardId();
            request.peerUserId = peerUser.getUserId();
            // Passing this listener lets CallLogListener reach the client and callback, and the
            // binder is kept for building the session.
            chatClient.callLogsInteractor.createCallLog(request, new CallLogListener(this, userBinder));
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.i(ChatClientImpl.LOG_TAG,"queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
        callback.onError(errorCode, errorMessage);
        // Leaving the meeting here leaves no meet open for a call that never started.
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }
}
