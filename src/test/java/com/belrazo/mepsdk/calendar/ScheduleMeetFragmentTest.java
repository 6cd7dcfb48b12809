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
        MeetTestSupport.signOut();
    }

    @Test
    public void schedulesTheMeetWithTopicAgendaAndTheZonePickedInTheZoneList() throws Exception {
        MeetTestSupport.signIn();
        Bundle args = new Bundle();
        args.putLong("schedule_time", System.currentTimeMillis() + 86400000L);
        MXStackActivity activity = MeetTestSupport.open(ScheduleMeetFragment.class, args);
        ScheduleMeetFragment fragment = MeetTestSupport.primary(activity);

        ((EditText) activity.findViewById(R.id.et_meet_title)).setText("Budget review");
        ((EditText) activity.findViewById(R.id.et_meet_agenda)).setText("numbers for Q3");

        activity.findViewById(R.id.layout_time_zone).performClick();
        Intent zoneRequest = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimeZoneActivity.class.getName(), zoneRequest.getComponent().getClassName());
        ActivityController<TimeZoneActivity> picker = Robolectric.buildActivity(TimeZoneActivity.class, zoneRequest);
        TimeZoneActivity zones = picker.setup().get();
        MeetTestSupport.idle(300);
        RecyclerView list = (RecyclerView) zones.findViewById(R.id.recyclerView);
        list.measure(1000, 4000);
        list.layout(0, 0, 1000, 4000);
        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(zones).getResultCode());
        TimeZoneInfo zone = (TimeZoneInfo) shadowOf(zones).getResultIntent().getSerializableExtra("data");
        fragment.onActivityResult(301, Activity.RESULT_OK, shadowOf(zones).getResultIntent());

        android.view.View done = new android.view.View(activity);
        done.setId(R.id.btn_right_text);
        fragment.onClick(done);
        MeetTestSupport.idle(500);
        String schedule = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("\"SCHEDULE_MEET\"")) {
                schedule = request;
            }
        }
        JSONObject data = new JSONObject(schedule).getJSONObject("data");
        assertEquals("Budget review", data.getString("topic"));
        assertEquals("numbers for Q3", data.getString("agenda"));
        assertEquals(zone.getId(), data.getString("timezone"));
        assertTrue(data.getLong("scheduled_end_time") > data.getLong("scheduled_start_time"));
        assertEquals(activity.getString(R.string.Schedule_Meet_successfully), ShadowToast.getTextOfLatestToast());
    }
}
