package com.belrazo.mepsdk.inbox;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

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
        android.view.View entry = home.findViewById(R.id.menu_inbox_entry);
        assertNotNull(entry);
        Tap.tap(entry);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        FragmentActivity stack = Robolectric.buildActivity(MXStackActivity.class, next).setup().get();
        TestSession.settle(2);
        InboxEntryFragment inbox = TestSession.find(stack, InboxEntryFragment.class);
        assertNotNull(inbox);
        assertNotNull(inbox.getView());
    }
}
