package com.belrazo.binder.repeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.calendar.ScheduleMeetFragment;

import com.belrazo.binder.ui.files.FilesTestSupport;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/**
 * A meet being scheduled repeats weekly: the repeat screen saves the rule only once a weekday is
 * ticked, and the schedule screen shows the rule it gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void weeklyRuleNeedsADayAndReturnsTheTickedDays() throws Exception {
        TestSession.signIn();
        MXStackActivity schedule = MeetTestSupport.openFromPlus(0, ScheduleMeetFragment.class);
        Tap.tap(schedule.findViewById(R.id.layout_repeat));
        ShadowActivity.IntentForResult request = shadowOf(schedule).getNextStartedActivityForResult();
        assertEquals(RepeatFragment.class.getName(), request.intent.getStringExtra("primary_fragment_clazz"));
        MXStackActivity repeat = Robolectric.buildActivity(MXStackActivity.class, request.intent).setup().get();
        MeetTestSupport.idle(300);

        Tap.tap(repeat.findViewById(R.id.title_container));
        ListView frequencies = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        FilesTestSupport.tapItem(frequencies, 2);
        MeetTestSupport.idle(100);
        // the meet's own weekday comes ticked; untick it
        ListView week = (ListView) repeat.findViewById(R.id.weekly_list_view);
        assertEquals(7, week.getCount());
        for (int i = 0; i < week.getCount(); i++) {
            if (((RepeatFragment.RepeatItem) week.getAdapter().getItem(i)).checked) {
                FilesTestSupport.tapItem(week, i);
            }
        }
        Tap.tap(repeat.findViewById(R.id.btn_right_text));
        assertFalse(repeat.isFinishing());

        FilesTestSupport.tapItem(week, 1);
        Tap.tap(repeat.findViewById(R.id.btn_right_text));
        assertTrue(repeat.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(repeat).getResultCode());
        PageState saved = Parcels.unwrap(shadowOf(repeat).getResultIntent().getParcelableExtra("RepeatEntity"));
        assertEquals(2, saved.getTotal());
        assertEquals(Arrays.asList(AppUiUtils.getWeekdayName(Calendar.MONDAY)), saved.getItems());

        shadowOf(schedule).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(repeat).getResultIntent());
        MeetTestSupport.idle(100);
        assertEquals(ConversationUtils.getRecurringText(saved),
                ((TextView) schedule.findViewById(R.id.tv_repeat)).getText().toString());
    }
}
