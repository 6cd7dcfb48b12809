package com.belrazo.binder.ui.meet.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.anonymous.AnonymousEnterNameActivity;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.meet.HandleJoinMeetActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A signed-out user opens a meet's link and joins it as a guest with a name and an email. */
@RunWith(RobolectricTestRunner.class)
public class GuestJoinTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    /** Opens the meet's link as the browser hands it over, and types the name and email its name screen asks for. */
    private static AnonymousEnterNameActivity joinFromLink(String meetKey) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Intent link = MoxoSchemeActivity.createIntent(RuntimeEnvironment.getApplication(),
                Uri.parse("https://127.0.0.1:18443/meet?action=join&sessioncode=" + meetKey), false);
        link.setAction(Intent.ACTION_VIEW);
        Activity scheme = Robolectric.buildActivity(MoxoSchemeActivity.class, link).setup().get();
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) {
            MeetTestSupport.idle(250);
            next = shadowOf(scheme).getNextStartedActivity();
        }
        assertEquals(HandleJoinMeetActivity.class.getName(), next.getComponent().getClassName());
        Activity join = Robolectric.buildActivity(HandleJoinMeetActivity.class, next).setup().get();
        Intent name = null;
        for (int i = 0; i < 40 && name == null; i++) {
            MeetTestSupport.idle(250);
            name = shadowOf(join).getNextStartedActivity();
        }
        assertEquals(AnonymousEnterNameActivity.class.getName(), name.getComponent().getClassName());
        AnonymousEnterNameActivity names = Robolectric.buildActivity(AnonymousEnterNameActivity.class, name).setup().get();
        ((EditText) names.findViewById(R.id.anonymous_name)).setText("Gus");
        ((EditText) names.findViewById(R.id.anonymous_email)).setText("gus@example.com");
        Tap.tap(names.findViewById(R.id.anonymous_join));
        // the join answers on the core's thread: wait until it opens the meet or tells the failure
        for (int i = 0; i < 40 && shadowOf(names).peekNextStartedActivity() == null; i++) {
            MeetTestSupport.idle(250);
        }
        return names;
    }

    @Test
    public void aGuestJoinsTheLinksMeetUnderTheTypedNameAndEmail() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        // the meet server holds a running meet of this key
        ShadowMxBinderSdkCoreWrapper.putProperty("MB123456789", "", "meet_key", "123456789");
        joinFromLink("123456789");

        String join = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("{\"type\":\"JOIN_MEET\"")) {
                join = request;
            }
        }
        JSONObject data = new JSONObject(join).getJSONObject("data");
        assertEquals("123456789", data.getString("meet_key"));
        assertEquals("Gus", data.getString("my_roster_name"));
        assertEquals("gus@example.com", data.getString("my_roster_email"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A link to a meet the server doesn't hold: the join is refused and the name screen says so. */
    @Test
    public void aWrongMeetIdIsRefused() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        AnonymousEnterNameActivity names = joinFromLink("987654321");

        assertFalse(LiveMeetManager.isMeetActive());
        Intent told = shadowOf(names).getNextStartedActivity();
        assertEquals(MXAlertDialog.class.getName(), told.getComponent().getClassName());
        assertEquals(names.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again),
                told.getStringExtra(MXAlertDialog.EXTRA_MESSAGE));
    }
}
