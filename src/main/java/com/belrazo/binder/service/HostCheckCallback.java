/*
 * Decides how a live-session meet request is sent once the user's binder is known. For the owner
 * it first loads the binder, so that AutoRecordingCallback can add the auto recording flag before
 * sending. Otherwise, or when the lookup fails, it sends the request unchanged.
 * AutoRecordingCallback reads its three fields directly to finish the owner path.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.util.Log;

/**
 * Checks whether the current user is the original host before sending the meet request.
 */
class HostCheckCallback implements Callback<UserBinder> {

    final LiveSessionInteractorImpl liveSession;
    final SdkRequest request;
    final Callback callback;

    HostCheckCallback(final LiveSessionInteractorImpl liveSession, final SdkRequest request, final Callback callback) {
        this.liveSession = liveSession;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onCompleted(final UserBinder userBinder) {
        Log.d(LiveSessionInteractorImpl.getTag(), "queryMeet-onCompleted");
        if (null != userBinder && userBinder.isOwner()) {
            Log.i(LiveSessionInteractorImpl.getTag(), "queryMeet-onCompleted: i'm original host");

            final BinderApi binderApi = new BinderServiceImpl();
            // No listener is attached; the binder is loaded only to read one setting.
            binderApi.setBinderListener(null);

            // load the binder to read its auto recording setting
            binderApi.subscribeUserBinder(userBinder, new AutoRecordingCallback(this, binderApi));
        } else {
            liveSession.sendRequest(request, callback);
        }

    }

    @Override
    public void onError(final int errorCode, final String errorMessage) {
        liveSession.sendRequest(request, callback);

    }

}
