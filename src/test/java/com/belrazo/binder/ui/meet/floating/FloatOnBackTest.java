package com.belrazo.binder.ui.meet.floating;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FloatOnBackTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
    }

    @Test
    public void leavingTheMeetScreenWithBackFloatsTheMeetThatGoesOn() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MeetTestSupport.startMeet().onBackPressed();
        MeetTestSupport.meetScreen.pause().stop().destroy();
        MeetTestSupport.idle(300);
        assertTrue(LiveMeetManager.isMeetActive());
        assertTrue(MeetFloatManager.getInstance().isShowing());

        // the meet ends as I log out from the home's Settings: its float goes
        MainActivity home = TestSession.start(Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())));
        Tap.tap(TestSession.openSettingsTab(home).findViewById(R.id.profile_logout));
        Tap.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        MeetTestSupport.idle(500);
        assertFalse(LiveMeetManager.isMeetActive());
        assertFalse(MeetFloatManager.getInstance().isShowing());
    }
}
