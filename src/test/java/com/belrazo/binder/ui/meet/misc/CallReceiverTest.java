package com.belrazo.binder.ui.meet.misc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.session.MeetSessionApi;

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
        MeetTestSupport.signIn();
        final boolean[] joined = new boolean[1];
        MeetSessionApi.MeetJoinConfig config = new MeetSessionApi.MeetJoinConfig();
        config.topic = "Standup";
        LiveMeetManager.getInstance().startSessionWithOptions(config, null, true, null,
                new LiveMeetManager.JoinResultCallback() {
                    public void onAudioAutoJoined() {
                        joined[0] = true;
                    }

                    public void onAudioAutoJoinFailed(MeetError error) {
                    }
                });
        MeetTestSupport.idle(1500);
        assertTrue(joined[0]);
        assertTrue(LiveMeetManager.getInstance().isMyAudioOn());

        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(LiveMeetManager.getInstance().isMyAudioOn());
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(LiveMeetManager.getInstance().isMyAudioOn());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(LiveMeetManager.getInstance().isMyAudioOn());

        // VoIP left before a (missed) call stays left after it
        LiveMeetManager.getInstance().leaveAudio(null);
        MeetTestSupport.idle(500);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(LiveMeetManager.getInstance().isMyAudioOn());
    }
}
