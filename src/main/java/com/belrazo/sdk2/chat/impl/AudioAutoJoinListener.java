/*
 * Continues a call once the meeting's audio has auto-joined: unless the pending call was canceled,
 * it loads the binder for the current meet; if the join fails, it reports the error and leaves the
 * meeting. The client, callback and user come from the PrivateChatCheckListener that created it.
 */
package com.belrazo.sdk2.chat.impl;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

class AudioAutoJoinListener implements LiveMeetManager.JoinResultCallback {

    final PrivateChatCheckListener parent;

    AudioAutoJoinListener(PrivateChatCheckListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAudioAutoJoined() {
        Log.i(ChatClientImpl.LOG_TAG, "onAudioAutoJoined");
        // A true result from tryCancelCall means the call was canceled and already dealt with
        // there, so no binder is loaded.
        if (parent.chatClient.tryCancelCall(parent.callback, null))
            return;
        // The meet id is read from the shared LiveMeetManager singleton rather than passed in.
        parent.chatClient.loadBinderForCall(LiveMeetManager.getInstance().getMeetId(), ((UserImpl)parent.user).getUserObject(), parent.callback);
    }

    @Override
    public void onAudioAutoJoinFailed(MeetError meetError) {
        Log.e(ChatClientImpl.LOG_TAG,"onAudioAutoJoinFailed: errorCode={}, errorMessage={}", meetError.getCode(), meetError.getMessage());
        if (parent.callback != null)
            parent.callback.onError(meetError.getCode(), meetError.getMessage());
        // Leaving here means no joined meeting stays open after the error is reported.
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }
}
