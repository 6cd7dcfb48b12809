package com.belrazo.binder.repeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.ui.app.AppProcess;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.common.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A weekly repeat rule is saved only once a weekday is ticked, and comes back to the caller with
 * the ticked days.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatFragmentTest {

    @Test
    public void weeklyRuleNeedsADayAndReturnsTheTickedDays() {
        Application app = RuntimeEnvironment.getApplication();
        AppProcess.start(app);
        PageState weekly = new PageState();
        weekly.setTotal(2);
        weekly.setPageSize(1);
        weekly.setItems(new ArrayList<String>());
        Bundle args = new Bundle();
        args.putParcelable("RepeatEntity", Parcels.wrap(weekly));
        args.putLong("startTime", 0L);
        args.putSerializable("extra_timezone", TimeZone.getTimeZone("UTC"));
        Intent intent = new Intent(app, MXStackActivity.class);
        intent.putExtra("primary_fragment_clazz", RepeatFragment.class.getName());
        intent.putExtra("primary_fragment_args", args);

        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RepeatFragment fragment = (RepeatFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_tag_primary");
        View confirm = new View(activity);
        confirm.setId(R.id.btn_right_text);

        fragment.onClick(confirm);
        assertFalse(activity.isFinishing());

        ListView week = (ListView) activity.findViewById(R.id.weekly_list_view);
        assertEquals(7, week.getCount());
        week.performItemClick(null, 1, 1);
        fragment.onClick(confirm);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PageState saved = Parcels.unwrap(shadowOf(activity).getResultIntent().getParcelableExtra("RepeatEntity"));
        assertEquals(2, saved.getTotal());
        assertEquals(Arrays.asList(AppUiUtils.getWeekdayName(Calendar.MONDAY)), saved.getItems());
    }
}
