package com.belrazo.mepsdk.profile.presence;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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
public class EditPresenceActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void presenceOpensItsEditorAndAStatusMessageEditorOverIt() throws Exception {
        MainActivity home = TestSession.startHome();
        shadowOf(home).clearNextStartedActivities();
        // my profile's presence row
        View profile = TestSession.openSettingsTab(home);
        View statusRow = profile.findViewById(R.id.profile_presence_status_group);
        assertTrue(statusRow.isShown());
        Tap.tap(statusRow);
        Intent statusIntent = shadowOf(home).getNextStartedActivity();
        EditPresenceActivity presence = TestSession.start(Robolectric.buildActivity(EditPresenceActivity.class, statusIntent));
        TestSession.settle(1);
        PresenceStatusFragment status = TestSession.find(presence, PresenceStatusFragment.class);
        assertTrue(status.isAdded() && !status.isHidden());

        // adding a status message shows its editor on top; going back shows the list again
        Tap.tap(status.getView().findViewById(R.id.edit_presence_status_add));
        TestSession.settle(1);
        EditPresenceStatusFragment editor = TestSession.find(presence, EditPresenceStatusFragment.class);
        assertTrue(editor.isAdded() && !editor.isHidden());
        assertTrue(status.isHidden());
        presence.onBackPressed();
        TestSession.settle(1);
        assertFalse(status.isHidden());
        assertFalse(editor.isAdded());
        assertFalse(presence.isFinishing());
    }
}
