/*
 * Second step of an anonymous meet lookup: it wraps the loaded user binder in a MeetImpl and
 * passes it to the callback held by the AnonymousUserListener that created it.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.Callback;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

class AnonymousMeetListener implements Callback<UserBinder> {
    final AnonymousUserListener listener;

    AnonymousMeetListener(AnonymousUserListener anonymousUserListener) {
        this.listener = anonymousUserListener;
    }

    @Override
    public void onCompleted(UserBinder userBinder) {
        Log.i("LiveMeetManager", "queryMeetAnonymous: userBinder = {}", userBinder);
        Callback callback = this.listener.callback;
        if (callback != null) {
            callback.onCompleted(new MeetImpl(userBinder));
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e("LiveMeetManager", "queryMeetAnonymous: errCode {} errMsg {} ", errorCode, message);
        Callback callback = this.listener.callback;
        if (callback != null) {
            // A failure reaches the caller as a null result through onCompleted, not through
            // onError, so callers must check for null.
            callback.onCompleted(null);
        }
    }
}
