package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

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

    /** Opens the schedule screen as the home screen's showScheduleMeet does. */
    private static MXStackActivity openSchedule() throws Exception {
        Bundle args = new Bundle();
        args.putLong("schedule_time", System.currentTimeMillis() + 86400000L);
        return MeetTestSupport.open(ScheduleMeetFragment.class, args);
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

        activity.findViewById(R.id.layout_time_zone).performClick();
        Intent zoneRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TimeZoneActivity.class.getName(), zoneRequest.getComponent().getClassName());
        ActivityController<TimeZoneActivity> picker = Robolectric.buildActivity(TimeZoneActivity.class, zoneRequest);
        TimeZoneActivity zones = picker.setup().get();
        TestSession.settle(1);
        RecyclerView list = (RecyclerView) zones.findViewById(R.id.recyclerView);
        list.measure(1000, 4000);
        list.layout(0, 0, 1000, 4000);
        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(zones).getResultCode());
        TimeZoneInfo zone = (TimeZoneInfo) shadowOf(zones).getResultIntent().getSerializableExtra("data");
        shadowOf(activity).receiveResult(zoneRequest, Activity.RESULT_OK, shadowOf(zones).getResultIntent());

        activity.findViewById(R.id.btn_right_text).performClick();
        TestSession.settle(2);
        JSONObject data = scheduled();
        assertEquals("Budget review", data.getString("topic"));
        assertEquals("numbers for Q3", data.getString("agenda"));
        assertEquals(zone.getId(), data.getString("timezone"));
        assertTrue(data.getLong("scheduled_end_time") > data.getLong("scheduled_start_time"));
        assertEquals(activity.getString(R.string.Schedule_Meet_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMeetScheduledWithoutATopicIsNamedAfterMe() throws Exception {
        TestSession.signIn();
        String me = com.belrazo.binder.core.SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "first_name", "Ann");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "last_name", "Lee");
        MXStackActivity activity = openSchedule();
        ((EditText) activity.findViewById(R.id.et_meet_title)).setText("");
        activity.findViewById(R.id.btn_right_text).performClick();
        TestSession.settle(2);
        assertEquals(activity.getString(R.string._Meet, "Ann Lee"), scheduled().getString("topic"));
    }
}
