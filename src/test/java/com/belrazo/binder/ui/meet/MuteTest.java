package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.mepsdk.R;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MuteTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }

    @Test
    public void theMuteButtonMutesAndUnmutesMeInTheAudio() throws Exception {
        LiveMeetActivity activity = MeetTestSupport.startMeet();
        Button mute = (Button) activity.findViewById(R.id.meet_btn_mute);
        AudioComponentEntity me = LiveMeetManager.getInstance().getMyRoster();
        assertTrue(me.isInVoipChannel());
        assertFalse(me.isVoipMuted());
        assertEquals(activity.getString(R.string.Mute), mute.getText().toString());

        Tap.tap(mute);
        MeetTestSupport.idle(1000);
        assertTrue(LiveMeetManager.getInstance().getMyRoster().isVoipMuted());
        assertEquals(activity.getString(R.string.Unmute), mute.getText().toString());

        Tap.tap(mute);
        MeetTestSupport.idle(1000);
        assertFalse(LiveMeetManager.getInstance().getMyRoster().isVoipMuted());
        assertTrue(LiveMeetManager.isMeetActive());
        assertEquals(activity.getString(R.string.Mute), mute.getText().toString());
    }
}
