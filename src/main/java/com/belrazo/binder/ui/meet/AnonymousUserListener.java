/*
 * First step of an anonymous meet lookup. On success, the received string and the stored id go to
 * loadInvitee, whose result an AnonymousMeetListener delivers to this object's callback. On error,
 * the callback completes with null.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.service.Callback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

class AnonymousUserListener implements Callback<String> {
    final String id;
    final Callback callback;

    @Override
    public void onError(int errorCode, String message) {
        Log.e("LiveMeetManager", "getAnonymousUser: errCode {} errMsg {} ", errorCode, message);
        Callback callback = this.callback;
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    AnonymousUserListener(LiveMeetManager liveMeetManager, String str, Callback callback) {
        this.id = str;
        this.callback = callback;
    }

    @Override
    public void onCompleted(String str) {
        InteractorFactory.getInstance().makeUserBindersInteractor().loadInvitee(this.id, str, new AnonymousMeetListener(this));
    }
}
