package com.belrazo.resources;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.calendar.ScheduleMeetFragment;
import com.belrazo.mepsdk.internal.landing.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Screens show their buttons and menu items as plain words: the schedule-meet screen, opened as the
 * home screen's calendar menu opens it, its Cancel and Schedule (not format strings); the home
 * screen its toolbar menu's titles (not names made from the items' ids).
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

    @Test
    public void homeScreenMenuItemsCarryTheirWords() throws Exception {
        MainActivity home = TestSession.startHome();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();

        assertEquals("Inbox", menu.findItem(R.id.menu_inbox_entry).getTitle().toString());
        assertEquals("Search", menu.findItem(R.id.menu_timeline_search).getTitle().toString());
        assertEquals("Add", menu.findItem(R.id.menu_timeline_plus).getTitle().toString());
    }
}
