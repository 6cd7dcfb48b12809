package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;

import com.belrazo.meetsdk.session.MeetSessionApi;
import com.belrazo.mepsdk.R;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
    }

    @Test
    public void theRecordButtonStartsTheMeetsRecordingAndStopsIt() throws Exception {
        LiveMeetActivity activity = MeetTestSupport.startMeet();
        Tap.tap(activity.findViewById(R.id.meet_btn_record));
        MeetTestSupport.idle(500);
        assertEquals(MeetSessionApi.RecordingState.STARTED, LiveMeetManager.getInstance().getRecordingStatus());

        Tap.tap(activity.findViewById(R.id.meet_btn_record));
        MeetTestSupport.idle(500);
        assertEquals(MeetSessionApi.RecordingState.STOPPED, LiveMeetManager.getInstance().getRecordingStatus());
    }
}
