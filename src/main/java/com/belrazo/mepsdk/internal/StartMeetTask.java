package com.belrazo.mepsdk.internal;

import android.app.Activity;
import android.widget.Toast;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

/**
 * Starts a scheduled meet now; a failure is shown as a toast on the activity.
 */
public class StartMeetTask {
    private static final String TAG = "StartMeetTask";

    private final Activity activity;
    private final UserBinder meet;

    public StartMeetTask(Activity activity, UserBinder meet) {
        this.activity = activity;
        this.meet = meet;
    }

    public void execute() {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "execute: a meet is already in progress");
            return;
        }
        LiveMeetManager.getInstance().startScheduledMeet(meet, null, new LiveMeetManager.MeetCreateCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                Log.i(TAG, "onMeetStarted: meetId={}", meetId);
            }

            @Override
            public void onMeetStartFailed(int errorCode, String errorMsg) {
                Log.w(TAG, "onMeetStartFailed: errorCode={}, message={}", errorCode, errorMsg);
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, R.string.Something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
