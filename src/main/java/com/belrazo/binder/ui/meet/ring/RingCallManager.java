/*
 * A process-wide singleton that decides whether an incoming meet should ring and, if it should,
 * navigates to the ring screen. It also remembers the last ringing meet. startRingCall() applies
 * three guards in order (feature flag, meet binder, not the host), and each failure logs a warning
 * and returns. The ring type is chosen from whether the meet is a UC meet.
 */
package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.meetconfig.MeetSettings;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.notification.NotificationCenter;
import com.belrazo.util.Log;

public class RingCallManager {
    private static final String TAG = "d";

    private volatile static RingCallManager instance;
    private volatile UserBinder lastRingCall;

    private RingCallManager() {
    }

    /**
     * Double-checked locking. The volatile field makes the fully constructed instance visible to
     * other threads.
     */
    public static RingCallManager getInstance() {
        if (instance == null) {
            synchronized (RingCallManager.class) {
                if (instance == null) {
                    instance = new RingCallManager();
                }
            }
        }
        return instance;
    }

    public void startRingCall(UserBinder binder, boolean fullscreen) {
        if (!MeetSettings.getInstance().getFlags().ringCallEnabled) {
            Log.w(TAG, "startRing: ring call is disabled!");
            return;
        }
        // The null check comes before isOwner(), so a null binder returns here instead of being
        // dereferenced.
        if (binder == null || !binder.isMeet()) {
            Log.w(TAG, "startRing: not a meet");
            return;
        }
        if (binder.isOwner()) {
            Log.w(TAG, "startRing: you are meet host");
            return;
        }
        NavigationHelper.navigateToRing(BinderSdkController.getAppContext(), binder,
                binder.isUCMeet() ? RingType.UC : RingType.NORMAL, fullscreen);
    }

    /**
     * A shorthand for a non-fullscreen ring.
     */
    public void startRing(UserBinder binder) {
        startRingCall(binder, false);
    }

    public UserBinder getLastRingCall() {
        return lastRingCall;
    }

    public void setLastRingCall(UserBinder meet) {
        Log.i(TAG, "setLastRingCall: meet={}", meet);
        this.lastRingCall = meet;
        // Setting a meet also cancels the notification keyed by its session key. Clearing the meet
        // passes null to cancelNotification().
        NotificationCenter.getInstance().cancelNotification(meet == null ? null : meet.getMeetSessionKey());
    }

    public enum RingType {
        NORMAL,
        UC
    }
}
