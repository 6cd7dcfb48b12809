package com.belrazo.binder.ui.meet.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Back to the running meet from outside its screen: the meet comes back full screen, no new one starts. */
@RunWith(RobolectricTestRunner.class)
public class MeetFloatManagerTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }

    @Test
    public void callingSomeoneDuringAMeetBringsTheMeetBackFullScreen() throws Exception {
        MeetTestSupport.startMeet();
        int started = ShadowMxBinderSdkCoreWrapper.getRequestTypes().size();

        User2 peer = new User2();
        peer.setObjectId("U1");
        peer.setEntityId("U2");
        ProfileDetailsActivity profile = Robolectric.buildActivity(ProfileDetailsActivity.class,
                ProfileDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), peer)).setup().get();
        MeetTestSupport.idle(500);
        Tap.tap(profile.findViewById(R.id.profile_detail_misc_call));
        MeetTestSupport.idle(500);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("call_type", -1));
        assertEquals(0, next.getIntExtra("floating_orientation", -1));
        assertFalse(MeetFloatManager.getInstance().isShowing());
        String sent = ShadowMxBinderSdkCoreWrapper.getRequestTypes()
                .subList(started, ShadowMxBinderSdkCoreWrapper.getRequestTypes().size()).toString();
        assertFalse(sent, sent.contains("START_MEET"));
    }
}
