package com.belrazo.binder.ui.meet.misc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A phone call during a meet leaves its VoIP, and the call's end joins it again. */
@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
    }

    private static void phone(String state) throws InterruptedException {
        // the system's broadcast, delivered to the receivers the manifest registers
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        MeetTestSupport.idle(1000);
    }

    /** My VoIP joins and leaves on the core's and the audio's threads: waits for the state, up to some fifteen seconds of real time. */
    private static boolean myAudioOnAfterWaiting(boolean expected) throws InterruptedException {
        for (int i = 0; i < 100 && LiveMeetManager.getInstance().isMyAudioOn() != expected; i++) {
            Thread.sleep(100);
            MeetTestSupport.idle(100);
        }
        return LiveMeetManager.getInstance().isMyAudioOn();
    }

    @Test
    public void aPhoneCallLeavesTheMeetVoipAndItsEndJoinsItAgain() throws Exception {
        // a meet started from the home screen joins my VoIP
        MeetTestSupport.startMeet();
        assertTrue(myAudioOnAfterWaiting(true));

        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(myAudioOnAfterWaiting(false));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(myAudioOnAfterWaiting(false));
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(myAudioOnAfterWaiting(true));
    }
}
