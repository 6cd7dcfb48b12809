package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScheduleMeetFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    /** Opens the schedule screen from the home screen's Meetings plus. */
    private static MXStackActivity openSchedule() throws Exception {
        return MeetTestSupport.openFromPlus(0, ScheduleMeetFragment.class);
    }

    private static JSONObject scheduled() throws Exception {
        String schedule = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("\"SCHEDULE_MEET\"")) {
                schedule = request;
            }
        }
        return new JSONObject(schedule).getJSONObject("data");
    }

    @Test
    public void schedulesTheMeetWithTopicAgendaAndTheZonePickedInTheZoneList() throws Exception {
        TestSession.signIn();
        MXStackActivity activity = openSchedule();
        ((EditText) activity.findViewById(R.id.et_meet_title)).setText("Budget review");
        ((EditText) activity.findViewById(R.id.et_meet_agenda)).setText("numbers for Q3");

        Tap.tap(activity.findViewById(R.id.layout_time_zone));
        Intent zoneRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TimeZoneActivity.class.getName(), zoneRequest.getComponent().getClassName());
        ActivityController<TimeZoneActivity> picker = Robolectric.buildActivity(TimeZoneActivity.class, zoneRequest);
        TimeZoneActivity zones = picker.setup().get();
        TestSession.settle(1);
        RecyclerView list = (RecyclerView) zones.findViewById(R.id.recyclerView);
        Tap.assertShows(list);
        Tap.tap(list.getChildAt(0));
        assertEquals(Activity.RESULT_OK, shadowOf(zones).getResultCode());
        TimeZoneInfo zone = (TimeZoneInfo) shadowOf(zones).getResultIntent().getSerializableExtra("data");
        shadowOf(activity).receiveResult(zoneRequest, Activity.RESULT_OK, shadowOf(zones).getResultIntent());

        Tap.tap(activity.findViewById(R.id.btn_right_text));
        TestSession.settle(2);
        JSONObject data = scheduled();
        assertEquals("Budget review", data.getString("topic"));
        assertEquals("numbers for Q3", data.getString("agenda"));
        assertEquals(zone.getId(), data.getString("timezone"));
        assertTrue(data.getLong("scheduled_end_time") > data.getLong("scheduled_start_time"));
        assertEquals(activity.getString(R.string.Schedule_Meet_successfully), ShadowToast.getTextOfLatestToast());
        // the scheduled meet's screen closes, so it is not scheduled again
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMeetScheduledWithoutATopicIsNamedAfterMe() throws Exception {
        TestSession.signIn();
        String me = com.belrazo.binder.core.SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "first_name", "Ann");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "last_name", "Lee");
        MXStackActivity activity = openSchedule();
        ((EditText) activity.findViewById(R.id.et_meet_title)).setText("");
        Tap.tap(activity.findViewById(R.id.btn_right_text));
        TestSession.settle(2);
        assertEquals(activity.getString(R.string._Meet, "Ann Lee"), scheduled().getString("topic"));
    }
}
