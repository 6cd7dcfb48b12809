/*
 * Last step of the follow-up invite: success does nothing, and an error is only logged with its
 * code and message under the presenter's tag.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.util.Log;

class UpdateMeetLogCallback implements Callback<UserBinder> {
    UpdateMeetLogCallback(UpdateMeetCallback callback) {
    }

    @Override
    public void onCompleted(UserBinder vo) {
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(CallNowPresenterImpl.LOG_TAG, "onError updateMeet: errorCode = {}, message = {}", errorCode, message);
    }
}
