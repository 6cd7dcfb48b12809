/*
 * Completion for the tag creation started by ScheduledMeetListener. On success it starts the
 * session with the listener's stored config and both callbacks, then cleans up the binder API. On
 * error it only cleans up, so no session starts and no callback hears of it.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.service.Callback;

class ScheduledMeetCompletion implements Callback<Void> {
    final ScheduledMeetListener listener;

    ScheduledMeetCompletion(ScheduledMeetListener s0) {
        this.listener = s0;
    }

    @Override
    public void onCompleted(Void v) {
        ScheduledMeetListener scheduledMeetListener = this.listener;
        scheduledMeetListener.manager.startSessionWithOptions(scheduledMeetListener.config, null, false, scheduledMeetListener.callback, scheduledMeetListener.joinCallback);
        if (this.listener.binderApi != null) {
            this.listener.binderApi.cleanup();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        if (this.listener.binderApi != null) {
            this.listener.binderApi.cleanup();
        }
    }
}
