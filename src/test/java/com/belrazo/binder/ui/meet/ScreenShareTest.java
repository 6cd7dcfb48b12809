package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.view.View;

import com.belrazo.mepsdk.R;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }

    @Test
    public void theShareMenusSharingRequestAsksToCaptureTheScreenSharesItThroughTheServiceAndStopsIt() throws Exception {
        LiveMeetActivity activity = MeetTestSupport.startMeet();
        View share = activity.findViewById(R.id.meet_btn_share);
        View banner = activity.findViewById(R.id.meet_sharing_banner);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());

        shareMyScreen(activity);
        assertEquals(View.VISIBLE, banner.getVisibility());

        Tap.tap(share);
        MeetTestSupport.idle(1000);
        assertFalse(LiveMeetManager.getInstance().isScreenShareJoined());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(ScreenShareService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void leavingTheMeetWhileSharingMyScreenStopsTheCaptureService() throws Exception {
        LiveMeetActivity activity = MeetTestSupport.startMeet();
        shareMyScreen(activity);

        // I leave the meet: its screen closes, and the capture service with it
        Tap.tap(activity.findViewById(R.id.meet_btn_leave));
        MeetTestSupport.idle(1000);
        assertFalse(LiveMeetManager.isMeetActive());
        assertTrue(activity.isFinishing());
        MeetTestSupport.meetScreen.pause().stop().destroy();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        while (stopped != null && !ScreenShareService.class.getName().equals(stopped.getComponent().getClassName())) {
            stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        }
        assertNotNull(stopped);
    }

    /** Shares my screen through the share menu's sharing request, consenting to the capture. */
    private static void shareMyScreen(LiveMeetActivity activity) throws Exception {
        // the system's capture service, which the app binds
        ServiceController<ScreenShareService> service = Robolectric.buildService(ScreenShareService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ScreenShareService.class), service.get().onBind(null));

        // the share menu's sharing request (item 70, titled Whiteboard by the menu's rules)
        MeetTestSupport.tapShare(activity, "Whiteboard");
        // the system asks me to consent to the capture; I do
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent().getComponent(), consent.intent.getComponent());
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        // the capture service is started with my consent
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!ScreenShareService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(Activity.RESULT_OK, started.getIntExtra("result_code", 0));
        assertNotNull(started.getParcelableExtra("data"));
        service.withIntent(started).startCommand(0, 1);
        for (int i = 0; i < 20 && !LiveMeetManager.getInstance().isScreenShareJoined(); i++) {
            MeetTestSupport.idle(500);
        }
        assertTrue(LiveMeetManager.getInstance().isScreenShareJoined());
    }
}
