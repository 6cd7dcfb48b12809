/*
 * Follows the email lookup that MeetStartCallback starts: with the returned binder it creates an
 * invite carrying the extra value and the group flag, unless cleanup has cleared the presenter's
 * service; lookup errors are ignored.
 */
package com.belrazo.mepsdk.calendar;

import android.text.TextUtils;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.UserBinder;

class UpdateMeetCallback implements Callback<UserBinder> {
    final MeetStartCallback callback;

    UpdateMeetCallback(MeetStartCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted(UserBinder binder) {
        if (callback.presenter.meetService != null && !TextUtils.isEmpty(callback.extra)) {
            callback.presenter.meetService.createInvite(binder, null, 0, 0, null, callback.extra, callback.group, null, null, new UpdateMeetLogCallback(this));
        }
    }

    @Override
    public void onError(int errorCode, String message) {
    }
}
