/*
 * Continues a JoinWithAccountTask after the group load: success links the account by phone number
 * with the task's password, country code, verified flag and ApiCallback, and the group is ignored.
 */
package com.belrazo.mepwl.login;

import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.service.Callback;
import com.belrazo.mepsdk.MEPClientInternal;

/**
 * Links the account by phone number once the current group is loaded.
 */
class JoinWithAccountCallback implements Callback<GroupEntity> {

    final JoinWithAccountTask task;

    JoinWithAccountCallback(JoinWithAccountTask task) {
        this.task = task;
    }

    @Override
    public void onCompleted(GroupEntity groupEntity) {
        MEPClientInternal.linkWithPhoneNumber(task.phoneNumber, task.password, task.countryCode, task.verified,
                task.callback);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Failure is reported only to the presenter's listener, if set, as result 3000 with false.
        if (task.presenter.loginListener != null) {
            task.presenter.loginListener.hideProgress();
            task.presenter.loginListener.onResultReceived(3000, false);
        }
    }
}
