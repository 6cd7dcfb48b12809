/*
 * Last stage of the user-list invite flow. It relays the invite outcome to the ApiCallback stored
 * in the val$callback field of the InviteParticipantsCallback2 that owns it. Success is passed on
 * as null. A failure is first converted into an SDK error code and the message for that code.
 * Nothing is delivered when val$callback is null.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class InviteUsersResultCallback implements Callback<Void> {
    final InviteParticipantsCallback2 outer;

    InviteUsersResultCallback(InviteParticipantsCallback2 outer) {
        this.outer = outer;
    }

    @Override
    public void onCompleted(Void data) {
        Log.i(MeetSessionImpl.TAG, "inviteParticipants: success");
        ApiCallback callback = this.outer.val$callback;
        if (callback != null) {
            callback.onCompleted(null);
        }

    }

    @Override
    public void onFailed(MeetError meetError) {
        Log.e(MeetSessionImpl.TAG, "inviteParticipants: onFailed() called with: error = {}", meetError);
        if (this.outer.val$callback != null) {
            // The code is converted from the MeetError, and the message comes from the converted
            // code, matching the org-ID invite path.
            int errorCode = ErrorCodeUtils.convertToSDKErrorCode(meetError);
            String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
            this.outer.val$callback.onError(errorCode, errorMessage);
        }

    }
}
