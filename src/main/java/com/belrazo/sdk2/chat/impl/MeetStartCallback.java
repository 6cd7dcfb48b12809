/*
 * Meet-creation callback for the private-chat call path: on start it only checks whether the
 * caller's callback was canceled; on failure it forwards the error to that callback when one is
 * present.
 */
package com.belrazo.sdk2.chat.impl;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

class MeetStartCallback implements LiveMeetManager.MeetCreateCallback {

    final PrivateChatCheckListener listener;

    MeetStartCallback(PrivateChatCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMeetStarted(String sessionKey) {
        Log.i(ChatClientImpl.LOG_TAG, "onMeetStarted: meetId={}", sessionKey);
        // The boolean result is unused; a canceled call simply leaves its meet here.
        listener.chatClient.tryCancelCall(listener.callback, null);
    }

    @Override
    public void onMeetStartFailed(int errorCode, String errMsg) {
        Log.e(ChatClientImpl.LOG_TAG, "onMeetStartFailed: errorCode={}, errMsg={}", errorCode, errMsg);
        ApiCallback callback = listener.callback;
        if (callback != null) {
            callback.onError(errorCode, errMsg);
        }
    }

}
