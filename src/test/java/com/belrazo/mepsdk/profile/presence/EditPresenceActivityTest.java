package com.belrazo.mepsdk.profile.presence;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;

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
    public void presenceAndOutOfOfficeOpenTheirEditors() throws Exception {
        MainActivity home = TestSession.startHome();
        shadowOf(home).clearNextStartedActivities();
        EditPresenceActivity.start(home, 0);
        Intent statusIntent = shadowOf(home).getNextStartedActivity();
        EditPresenceActivity presence = TestSession.start(Robolectric.buildActivity(EditPresenceActivity.class, statusIntent));
        TestSession.settle(1);
        PresenceStatusFragment status = TestSession.find(presence, PresenceStatusFragment.class);
        assertTrue(status.isAdded() && !status.isHidden());

        // adding a status message shows its editor on top; going back shows the list again
        status.getView().findViewById(R.id.edit_presence_status_add).performClick();
        TestSession.settle(1);
        EditPresenceStatusFragment editor = TestSession.find(presence, EditPresenceStatusFragment.class);
        assertTrue(editor.isAdded() && !editor.isHidden());
        assertTrue(status.isHidden());
        presence.onBackPressed();
        TestSession.settle(1);
        assertFalse(status.isHidden());
        assertFalse(editor.isAdded());
        assertFalse(presence.isFinishing());

        EditPresenceActivity.start(home, 1);
        Intent ooo = shadowOf(home).getNextStartedActivity();
        EditPresenceActivity outOfOffice = TestSession.start(Robolectric.buildActivity(EditPresenceActivity.class, ooo));
        TestSession.settle(1);
        assertNotNull(TestSession.find(outOfOffice, EditOooFragment.class));
    }
}
