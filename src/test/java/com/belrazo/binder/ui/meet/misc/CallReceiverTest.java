package com.belrazo.binder.ui.meet.misc;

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

    @Test
    public void aPhoneCallLeavesTheMeetVoipAndItsEndJoinsItAgain() throws Exception {
        // a meet started from the home screen joins my VoIP
        MeetTestSupport.startMeet();
        assertTrue(MeetTestSupport.waitUntil(() -> LiveMeetManager.getInstance().isMyAudioOn()));

        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(MeetTestSupport.waitUntil(() -> !LiveMeetManager.getInstance().isMyAudioOn()));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(MeetTestSupport.waitUntil(() -> !LiveMeetManager.getInstance().isMyAudioOn()));
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(MeetTestSupport.waitUntil(() -> LiveMeetManager.getInstance().isMyAudioOn()));
    }
}
