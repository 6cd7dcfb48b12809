package com.belrazo.resources;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.calendar.ScheduleMeetFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The schedule-meet screen, opened as the home screen's calendar menu opens it, shows its Cancel,
 * title and Schedule buttons as plain words, not format strings.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenStringsTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void scheduleMeetShowsPlainCancelAndSchedule() throws Exception {
        TestSession.signIn();
        Application app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putLong("schedule_time", System.currentTimeMillis() + 86400000L);
        ViewUtils.startStackActivityWithTag(app, NavigationHelper.getActivityClass(8),
                ScheduleMeetFragment.class.getName(), args, ScheduleMeetFragment.TAG);
        Intent started = shadowOf(app).getNextStartedActivity();
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        TestSession.settle(2);

        assertEquals("Cancel", ((TextView) activity.findViewById(R.id.btn_left_text)).getText().toString());
        assertEquals("Schedule", ((TextView) activity.findViewById(R.id.btn_right_text)).getText().toString());
    }
}
