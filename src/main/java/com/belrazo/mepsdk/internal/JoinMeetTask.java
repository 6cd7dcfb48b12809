package com.belrazo.mepsdk.internal;

import android.app.Activity;
import android.widget.Toast;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

/**
 * Joins a started meet by its session key; a failure is shown as a toast on the activity.
 */
public class JoinMeetTask {
    private static final String TAG = "JoinMeetTask";

    private final Activity activity;
    private final UserBinder meet;

    public JoinMeetTask(Activity activity, UserBinder meet) {
        this.activity = activity;
        this.meet = meet;
    }

    public void execute() {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "execute: a meet is already in progress");
            return;
        }
        LiveMeetManager.getInstance().joinMeetById(meet.getMeetSessionKey(), new LiveMeetManager.MeetStartCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                Log.i(TAG, "onMeetJoined: meetId={}", meetId);
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMsg) {
                Log.w(TAG, "onMeetJoinFailed: errorCode={}, message={}", errorCode, errorMsg);
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, R.string.Something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onWaitingStateChanged(LiveMeetManager.MeetWaitingState state) {
            }
        }, null);
    }
}
