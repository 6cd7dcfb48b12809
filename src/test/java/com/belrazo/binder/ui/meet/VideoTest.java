package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.meet.video.main.MainScreenView;
import com.belrazo.mepsdk.R;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
    }

    @Test
    public void theVideoButtonJoinsTheMeetsVideoOpensMyCameraAndShowsTheVideoLayout() throws Exception {
        LiveMeetActivity activity = MeetTestSupport.startMeet();
        Tap.tap(activity.findViewById(R.id.meet_btn_video));
        MeetTestSupport.idle(1000);
        assertTrue(LiveMeetManager.getInstance().isVideoJoined());
        assertTrue(LiveMeetManager.getInstance().isMyVideoOn());
        assertTrue(activity.findViewById(R.id.meet_btn_video).isSelected());

        ViewGroup area = (ViewGroup) activity.findViewById(R.id.meet_video_container);
        assertEquals(View.VISIBLE, area.getVisibility());
        ViewGroup frame = (ViewGroup) area.findViewById(R.id.fl_video_container);
        assertTrue(frame.getChildAt(0) instanceof MainScreenView);
    }

    /** Video Meet from the home screen's plus: the meet starts with my video joined and on. */
    @Test
    public void aMeetStartedWithVideoHasMyVideoOn() throws Exception {
        MeetTestSupport.signIn();
        LiveMeetActivity activity = MeetTestSupport.startMeetSignedIn(2);
        MeetTestSupport.idle(1000);
        assertTrue(LiveMeetManager.getInstance().isVideoJoined());
        assertTrue(LiveMeetManager.getInstance().isMyVideoOn());
        assertTrue(activity.findViewById(R.id.meet_btn_video).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.meet_video_container).getVisibility());
    }
}
