/*
 * Ends the invitation step that MeetStartCallback starts: both outcomes hide the progress if the
 * presenter still has a view, and a failure is also logged and passed by its code to the shared
 * usage limit handler.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.util.Log;

class InviteResultCallback implements Callback<Void> {
    final MeetStartCallback callback;

    InviteResultCallback(MeetStartCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted(Void result) {
        if (callback.presenter.view != null) {
            callback.presenter.view.hideProgress();
        }
    }

    @Override
    public void onFailed(MeetError error) {
        if (callback.presenter.view != null) {
            callback.presenter.view.hideProgress();
        }
        Log.e(CallNowPresenterImpl.LOG_TAG, "onError called with: errorCode = {}, message = {}", error.getCode(), error.getMessage());
        UsageLimits.handleMeetErrorCode(error.getCode());
    }

}
