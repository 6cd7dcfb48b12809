package com.belrazo.binder.ui.meet.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RingCallManagerTest {

    @After
    public void tearDown() {
        MeetTestSupport.signOut();
    }

    private UserBinder meet(String id, boolean owner) {
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", id, "is_meet", true);
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", id, "is_owner", owner);
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", id, "name", "Weekly sync");
        UserBinder binder = new UserBinder();
        binder.setObjectId("U1");
        binder.setEntityId(id);
        return binder;
    }

    private MeetRingActivity ring(UserBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        RingCallManager.getInstance().startRing(binder);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetRingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MeetRingActivity> controller = Robolectric.buildActivity(MeetRingActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void anInviteRingsUntilTheTimeoutAndTheHostIsNeverRung() throws Exception {
        MeetTestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();

        RingCallManager.getInstance().startRing(meet("M0", true));
        assertNull(shadowOf(app).getNextStartedActivity());

        MeetRingActivity activity = ring(meet("M1", false));
        assertEquals("Weekly sync", ((TextView) activity.findViewById(R.id.tv_meet_title)).getText().toString());
        assertEquals("M1", RingCallManager.getInstance().getLastRingCall().getId());
        MeetTestSupport.idle(29000);
        assertFalse(activity.isFinishing());
        MeetTestSupport.idle(1500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineClosesTheRing() throws Exception {
        MeetTestSupport.signIn();
        MeetRingActivity activity = ring(meet("M2", false));
        Tap.tap(activity.findViewById(R.id.btn_decline));
        assertTrue(activity.isFinishing());
    }
}
