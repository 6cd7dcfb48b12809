/*
 * Defines how calls are started: startCall for a binder or user with CallOptions, and
 * startMeetCall for an existing Meet. Both report the resulting CallSession through an
 * ApiCallback.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;

public interface CallStarter {
    class CallOptions {
        public boolean isAudioOnly;
        public boolean isVideoCall;
        public boolean isGroupCall;
        /**
         * showDialog starts true; the other flags start false and binder starts null.
         */
        public boolean showDialog = true;
        public UserBinder binder;
    }

    void startCall(UserBinder binder, User user, String operator, CallOptions options, ApiCallback<CallSession> callback);

    void startMeetCall(Meet meet, ApiCallback<CallSession> callback);
}
