package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarMeetListFragmentTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.signOut();
    }

    @Test
    public void listsTheUsersMeetsThenStartsAndJoinsOneChosenInTheEditor() throws Exception {
        MeetTestSupport.signIn();
        MXStackActivity activity = MeetTestSupport.open(CalendarMeetListFragment.class, null);
        CalendarMeetListFragment fragment = MeetTestSupport.primary(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());

        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().toString(),
                ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("USER_LOAD_DURATION_MEETINGS"));

        UserBinder meet = new UserBinder();
        meet.setObjectId("U1");
        meet.setEntityId("M1");
        Intent chosen = new Intent();
        chosen.putExtra("arg_meet_from_calendar", Parcels.wrap(BinderVO.fromBinder(meet)));
        fragment.onActivityResult(133, Activity.RESULT_OK, chosen);
        MeetTestSupport.idle(500);
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("SUBSCRIBE_BOARD"));
        // Once the meet's board is synced the meet starts and its screen opens; leave it to join.
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("START_MEET"));
        assertEquals(LiveMeetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        MeetTestSupport.idle(500);

        ShadowMxBinderSdkCoreWrapper.putProperty("U1", "M1", "meet_session_key", "123456789");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA);
        chosen.putExtra("join_meer_flag", true);
        fragment.onActivityResult(133, Activity.RESULT_OK, chosen);
        MeetTestSupport.idle(1000);
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequests().toString(),
                ShadowMxBinderSdkCoreWrapper.getRequests().toString().contains("{\"type\":\"JOIN_MEET\""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), next.getComponent().getClassName());
    }
}
