package com.belrazo.mepsdk.inbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InboxEntryFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void inboxOpensFromTheConversationsToolbar() throws Exception {
        MainActivity home = TestSession.startHome();
        shadowOf(home).clearNextStartedActivities();
        Tap.tap(home.findViewById(R.id.menu_inbox_entry));
        Intent next = shadowOf(home).getNextStartedActivity();
        FragmentActivity stack = Robolectric.buildActivity(MXStackActivity.class, next).setup().get();
        TestSession.settle(2);
        // with no new client and no pending conversation, the inbox says so
        View empty = TestSession.find(stack, InboxEntryFragment.class).getView().findViewById(R.id.empty_layout);
        Tap.assertShows(empty);
        ArrayList<View> said = new ArrayList<>();
        empty.findViewsWithText(said, stack.getString(R.string.No_Pending_Items), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, said.size());
    }
}
