/*
 * Reacts to an event carrying a Context by asking the meeting-link handler to check the clipboard
 * for a meeting link, then routes a confirmed link to the join screen and a non-joinable meeting
 * to the anonymous enter-name screen.
 */
package com.belrazo.mepwl.meet;

import android.content.Context;
import android.net.Uri;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.util.MeetLinkHandler;
import com.belrazo.mepwl.anonymous.AnonymousEnterNameActivity;
import com.belrazo.sdk.common.EventListener;

public class JoinMeetEventListener implements EventListener<Context> {

    @Override
    public void onEvent(final Context context) {
        /**
         *  handle join meeting
         */
        MeetLinkHandler.getInstance().postCheckUriFromClipboard(context, new MeetLinkHandler.MeetLinkCallback() {
            // Uses the context the handler passes back, not the one captured from the event.
            @Override
            public void onLinkConfirmed(Context mContext, Uri appLinkData, String userId, String meetIdOrSchedId) {
                HandleJoinMeetActivity.startMeetJoin(mContext, appLinkData, userId, meetIdOrSchedId);
            }

            @Override
            public void onMeetNotJoinable(Context mContext, String meetId, UserBinder userBinder) {
                AnonymousEnterNameActivity.start(mContext, meetId, userBinder);
            }

            // Nothing needs releasing when the check ends.
            @Override
            public void onFinished() {

            }
        });
    }
}
