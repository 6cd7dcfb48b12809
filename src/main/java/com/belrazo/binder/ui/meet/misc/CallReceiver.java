/*
 * Pauses the meet's VoIP while a phone call is active and brings it back afterwards. A start,
 * incoming or outgoing, saves and leaves VoIP, marks meet flags overridden and sets voipLeft. An
 * end, including a missed call, restores VoIP and flags only when voipLeft is set, then clears it.
 * voipLeft is static, so this state is shared across receiver instances.
 */
package com.belrazo.binder.ui.meet.misc;

import android.content.Context;

import com.belrazo.binder.core.base.BaseCallReceiver;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.util.Log;

import java.util.Date;

public class CallReceiver extends BaseCallReceiver {
    private static final String TAG = CallReceiver.class.getSimpleName();
    // Set while the meet's VoIP was left because of a phone call
    private static boolean voipLeft;

    private void handleCallEnded() {
        Log.i(TAG, "callEnded: isVoipLeft={}", voipLeft);
        if (LiveMeetManager.getInstance() != null && voipLeft) {
            // Cleared before restoring, so a second end callback for the same call does nothing.
            voipLeft = false;
            LiveMeetManager.logToSession("CallReceiver callEnded");
            LiveMeetManager.getInstance().restoreVoip();
            LiveMeetManager.getInstance().restoreMeetFlags();
        }
    }

    private void handleCallStarted() {
        Log.i(TAG, "callStarted");
        if (LiveMeetManager.getInstance() != null) {
            // Set again even if already set, so two starts still need only one end to restore.
            voipLeft = true;
            LiveMeetManager.logToSession("CallReceiver callStarted");
            LiveMeetManager.getInstance().saveAndLeaveVoip();
            LiveMeetManager.getInstance().markFlagsOverridden();
        }
    }

    @Override
    protected void onIncomingCallReceived(Context ctx, String number, Date start) {
        handleCallStarted();
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        handleCallStarted();
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        Log.i(TAG, "onOutgoingCallEnded");
        handleCallEnded();
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        Log.i(TAG, "onIncomingCallEnded");
        handleCallEnded();
    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        Log.i(TAG, "onMissedCall");
        handleCallEnded();
    }
}
