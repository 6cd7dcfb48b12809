/*
 * Reacts to the private chat check: unless the pending call was canceled, it starts a meet session
 * with the stored join config. It hands itself to the start and auto-join callbacks so they can
 * reach the client, callback and user. A canceled call's callback is removed from the client's
 * canceled tracking, and an error goes only to the caller.
 */
package com.belrazo.sdk2.chat.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.session.MeetSessionApi;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

class PrivateChatCheckListener implements Callback<UserBinder> {

    final ChatClientImpl chatClient;
    final ApiCallback callback;
    final MeetSessionApi.MeetJoinConfig joinConfig;
    final User user;

    PrivateChatCheckListener(ChatClientImpl chatClient, ApiCallback callback, MeetSessionApi.MeetJoinConfig config, User user) {
        this.chatClient = chatClient;
        this.callback = callback;
        this.joinConfig = config;
        this.user = user;
    }

    @Override
    public void onCompleted(UserBinder userBinder) {
        // Cancellation is checked before anything starts, so a canceled call never opens a
        // meeting.
        if (chatClient.isCallCanceled(callback)) {
            Log.w(ChatClientImpl.LOG_TAG, "checkPrivateChatExisting: canceled" );
            chatClient.removeCanceledCallback(callback);
        } else {
            Log.i(ChatClientImpl.LOG_TAG, "checkPrivateChatExisting: completed" );
            LiveMeetManager liveMeetManager = LiveMeetManager.getInstance();
            liveMeetManager.startSessionWithOptions(joinConfig, null, false, new MeetStartCallback(this), new AudioAutoJoinListener(this));
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // The callback may be null; no meet has been started at this point, so there is nothing to
        // leave.
        if (callback != null)
            callback.onError(errorCode, errorMessage);
    }
}
