package com.belrazo.mepsdk.profile.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import com.belrazo.testing.Tap;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditPresenceActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    /** Signs in and taps this row of my profile's presence: the editor it opens, once my presence has come. */
    private static EditPresenceActivity openFromProfile(int row) throws Exception {
        MainActivity home = TestSession.startHome();
        shadowOf(home).clearNextStartedActivities();
        View profile = TestSession.openSettingsTab(home);
        Tap.tap(profile.findViewById(row));
        Intent intent = shadowOf(home).getNextStartedActivity();
        EditPresenceActivity presence = TestSession.start(Robolectric.buildActivity(EditPresenceActivity.class, intent));
        TestSession.settle(2);
        return presence;
    }

    /** The data of the last UPDATE_USER_PRESENCE the core got. */
    private static JSONObject presenceSent() throws Exception {
        List<String> types = ShadowMxBinderSdkCoreWrapper.getRequestTypes();
        assertTrue(types.toString(), types.contains("UPDATE_USER_PRESENCE"));
        return new JSONObject(ShadowMxBinderSdkCoreWrapper.getRequests().get(types.lastIndexOf("UPDATE_USER_PRESENCE")))
                .getJSONObject("data");
    }

    @Test
    public void presenceOpensItsEditorAndAStatusMessageEditorOverIt() throws Exception {
        EditPresenceActivity presence = openFromProfile(R.id.profile_presence_status_group);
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

    @Test
    public void choosingAStatusSendsIt() throws Exception {
        EditPresenceActivity presence = openFromProfile(R.id.profile_presence_status_group);
        RecyclerView list = presence.findViewById(R.id.edit_presence_status_list);
        Tap.assertShows(list);
        // Available, Busy, Invisible: the user picks Invisible
        View invisible = list.getChildAt(2);
        assertEquals(presence.getString(R.string.Presence_Invisible),
                ((TextView) invisible.findViewById(R.id.presence_status_item_title_only)).getText().toString());
        Tap.tap(invisible.findViewById(R.id.presence_status_item_left_group));
        TestSession.settle(1);
        assertEquals(300, presenceSent().getInt("presence_status"));
    }

    @Test
    public void outOfOfficeIsSavedFromTodayWithTheMessagePicked() throws Exception {
        EditPresenceActivity ooo = openFromProfile(R.id.profile_presence_ooo_group);
        Tap.tap(ooo.findViewById(R.id.edit_ooo_status_switch));
        RecyclerView messages = ooo.findViewById(R.id.edit_ooo_msg_list);
        Tap.assertShows(messages);
        // None, then Default: "I'm currently out of office"
        Tap.tap(messages.getChildAt(1).findViewById(R.id.ooo_msg_left_group));
        Tap.tap(ooo.findViewById(R.id.btn_right_custom));
        TestSession.settle(1);

        JSONObject sent = presenceSent();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 1);
        today.set(Calendar.MILLISECOND, 0);
        assertEquals(today.getTimeInMillis(), sent.getLong("ooo_start_time"));
        assertEquals(0, sent.getLong("ooo_end_time"));
        // a built-in message goes as its index
        assertEquals(1, new JSONObject(sent.getString("ooo_message")).getInt("DefaultIndex"));
        // saved, the editor closes
        assertTrue(ooo.isFinishing());
    }
}
