/*
 * Shows and hides a floating meet indicator over other apps, and moves between it and the
 * full-screen meet screen, through one shared instance. switchToFloating stores the launch extras,
 * shows the indicator and sets an exit animation chosen by the saved orientation.
 * switchToFullScreen reads the indicator's orientation, opens the full-screen screen through a
 * registered session controller or a navigation helper, and then tears the indicator down. The
 * showing flag, extras, orientation and inflated view are kept between these calls, and a
 * reconnecting dialog is closed and reopened across the switch.
 */
package com.belrazo.binder.ui.meet.floating;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.call.session.CallSessionHolder;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

public class MeetFloatManager {
    private static final String TAG = "d";
    private static volatile MeetFloatManager instance;
    private boolean showing;
    private MeetFloatViewImpl floatView;
    private Bundle extras;
    /**
     * Last orientation read from the indicator in switchToFullScreen. It picks the exit animation
     * in switchToFloating and is passed to the full-screen screen. It starts at 0, so a first
     * switch uses zoom_out_to_north_east.
     */
    private int orientation = 0;
    /**
     * Cancel action of the reconnecting dialog; the same object is given both when showing and
     * when dismissing that dialog.
     */
    private final MXAlertDialog.ActionCallback reconnectListener = new MXAlertDialog.ActionCallback() {
        @Override
        public void onAction() {
            LiveMeetManager.getInstance().cancelReconnect();
        }
    };

    private MeetFloatManager() {
    }

    /**
     * Inflates the indicator layout with the application context only when no view is held.
     * removeViews drops the reference, so the next show inflates a fresh view.
     */
    private void ensureFloatView() {
        if (this.floatView == null) {
            this.floatView = (MeetFloatViewImpl) LayoutInflater.from(BinderSdkController.getAppContext()).inflate(R.layout.layout_meet_indicator, null);
        }
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first calls still create a single
     * instance.
     */
    public static MeetFloatManager getInstance() {
        if (instance == null) {
            synchronized (MeetFloatManager.class) {
                if (instance == null) {
                    instance = new MeetFloatManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 when no indicator exists, so it must be read before removeViews clears the view.
     */
    private int currentOrientation() {
        if (this.floatView == null) {
            return 0;
        }
        return this.floatView.getOrientation();
    }

    /**
     * Needs overlay permission and an inactive join notification. If either check fails, nothing
     * is inflated and the showing flag is left unchanged.
     */
    private void showFloatView() {
        if (AppUiUtils.canDrawOverlays(BinderSdkController.getAppContext())) {
            if (LiveMeetManager.getInstance().isJoinNotificationEnabled()) {
                Log.w(TAG, "show: ignore, meet ui is active.");
                return;
            }
            Log.i(TAG, "show");
            this.showing = true;
            ensureFloatView();
            this.floatView.attachPresenter();
            this.floatView.setVisibility(0);
            return;
        }
        Log.w(TAG, "switchToFloating(), no permission to perform SYSTEM_ALERT_WINDOW");
    }

    public void switchToFloating(Bundle extras, Activity activity) {
        if (activity == null) {
            Log.w(TAG, "switchToFloating(), <activity> cannot be null!");
            return;
        }
        // Extras are stored even when the switch is refused below, and switchToFullScreen later
        // passes them to whichever screen it opens.
        this.extras = extras;
        // Refuses when no meet is in progress, when the meet UI is active, or when the activity
        // cannot draw overlays.
        if (!LiveMeetManager.isMeetInProgress() || LiveMeetManager.getInstance().isJoinNotificationEnabled() || !AppUiUtils.canDrawOverlays(activity)) {
            Log.i(TAG, "switchToFloating: meet in-progress={}", LiveMeetManager.isMeetInProgress());
            Log.i(TAG, "switchToFloating: meet ui active={}", LiveMeetManager.getInstance().isJoinNotificationEnabled());
            Log.w(TAG, "switchToFloating(), the meet is ended.");
            return;
        }
        Log.i(TAG, "switchToFloating(), mFloatingOrientation={}", this.orientation);
        // The transition below is set after the show attempt, whether or not the indicator
        // actually appeared.
        showFloatView();
        // Exit animation toward the floating view's last orientation
        switch (this.orientation) {
            case 0:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_north_east);
                return;
            case 1:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_north_west);
                return;
            case 2:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_west);
                return;
            case 3:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_south_west);
                return;
            case 4:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_south_east);
                return;
            case 5:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_east);
                return;
            case 6:
                activity.overridePendingTransition(0, R.anim.zoom_in_from_south);
                return;
            case 7:
                activity.overridePendingTransition(0, R.anim.zoom_in_from_north);
                return;
            // Orientation values outside 0 to 7 leave the default transition.
            default:
                return;
        }
    }

    public void hide() {
        removeViews();
    }

    public void hideReconnectingView() {
        Log.d(TAG, "hideReconnectingView");
        MXAlertDialog.dismissAlert(this.reconnectListener);
    }

    public boolean isShowing() {
        return this.showing;
    }

    /**
     * Clears the flag, hides the view, removes its sharing view and avatar, then drops the
     * reference. When no indicator exists, only the flag is reset.
     */
    public void removeViews() {
        Log.d(TAG, "removeViews()");
        this.showing = false;
        if (this.floatView != null) {
            this.floatView.setVisibility(8);
            this.floatView.removeSharingView();
            this.floatView.removeAvatar();
            this.floatView = null;
        }
    }

    public void show() {
        showFloatView();
    }

    public void showReconnectingView() {
        Log.d(TAG, "showReconnectingView");
        MXAlertDialog.showMessageDialog(BinderSdkController.getAppContext(), BinderSdkController.getLocalizedString(R.string.Reconnecting), R.string.Cancel, this.reconnectListener);
    }

    public void switchToFullScreen() {
        Log.d(TAG, "switchToFullScreen()");
        // An open reconnecting dialog is dismissed before the switch and shown again by the
        // delayed check below.
        if (LiveMeetManager.getInstance().isReconnecting()) {
            hideReconnectingView();
        }
        this.showing = false;
        // Must run before removeViews, which nulls the view and would make this 0.
        this.orientation = currentOrientation();
        // A session controller registered under the meet id takes precedence. It receives the
        // indicator view, which is still set here because removeViews runs afterwards.
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
        if (sessionController != null) {
            if (sessionController.getSwitchToNormalViewActionListener() != null) {
                sessionController.getSwitchToNormalViewActionListener().onAction(this.floatView, null);
            } else {
                Log.w(TAG, "MeetSessionController.setSwitchToNormalViewActionListener() must be not null!");
            }
        } else {
            // Without a controller, the screen is chosen by the active call: a call session first,
            // then a UC call, otherwise a plain meet. Each one gets the saved extras and
            // orientation.
            CallSession session = CallSessionHolder.getInstance().getSession();
            Context context = BinderSdkController.getAppContext();
            if (session != null) {
                NavigationHelper.startLiveMeetForCallSession(context, this.extras, this.orientation);
            } else if (CallManager.getInstance().getCallSession() != null) {
                NavigationHelper.startLiveMeetForUcCall(context, this.extras, this.orientation);
            } else {
                NavigationHelper.startLiveMeet(context, this.extras, this.orientation);
            }
        }
        removeViews();
        if (LiveMeetManager.getInstance().isReconnecting()) {
            // Show the reconnecting dialog again once the full-screen UI is up
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again after 2300 ms because reconnecting may have ended in the
                    // meantime.
                    if (LiveMeetManager.getInstance().isReconnecting()) {
                        MeetFloatManager.this.showReconnectingView();
                    }
                }
            }, 2300);
        }
    }

    /**
     * Same as hide, which only calls removeViews.
     */
    public void dismiss() {
        hide();
    }
}
