package com.belrazo.mepsdk.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendInvitationActivityTest {

    private static boolean sent(String type, String part) {
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("\"type\":\"" + type + "\"") && request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void aNewClientIsInvitedAndABadEmailIsRefused() throws Exception {
        // the contacts tab's plus invites a client, in an org that lets its members invite them directly
        TestSession.signInToOrg(new JSONObject().put("enable_direct_invitation", true));
        MainActivity home = TestSession.start(Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(2);
        Tap.tap(((ViewGroup) ((TabLayout) home.findViewById(R.id.bottom_tabs)).getChildAt(0)).getChildAt(1));
        TestSession.settle(1);
        shadowOf(home).clearNextStartedActivities();
        Tap.tap(home.findViewById(R.id.menu_contacts_plus));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SendInvitationActivity.class.getName(), next.getComponent().getClassName());
        SendInvitationActivity invite = TestSession.start(Robolectric.buildActivity(SendInvitationActivity.class, next));
        TestSession.settle(1);
        View form = TestSession.find(invite, InputUserInfoFragment.class).getView();
        ((EditText) form.findViewById(R.id.et_fn)).setText("Ann");
        ((EditText) form.findViewById(R.id.et_ln)).setText("Lee");
        ((EditText) form.findViewById(R.id.et_email)).setText("ann@example");
        Tap.assertShows(form.findViewById(R.id.et_email));
        Toolbar toolbar = invite.findViewById(R.id.toolbar);

        Tap.tap(toolbar.findViewById(R.id.menu_send_invitation));
        TestSession.settle(1);
        assertEquals(invite.getString(R.string.Incorrect_email), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowMxBinderSdkCoreWrapper.getRequests().toString().contains("ann@example"));

        // the first Send looks the address up in the org, which has no such member; the next sends
        ((EditText) form.findViewById(R.id.et_email)).setText("ann@example.com");
        Tap.tap(toolbar.findViewById(R.id.menu_send_invitation));
        TestSession.settle(1);
        Tap.tap(toolbar.findViewById(R.id.menu_send_invitation));
        TestSession.settle(1);
        String requests = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(requests, sent("SEARCH_ORG_MEMBER", "\"email\":\"ann@example.com\""));
        assertTrue(requests, sent("CREATE_RELATION", "\"email\":\"ann@example.com\""));
        // the server's new relation is confirmed, its chat made, and the screen says so and closes
        assertTrue(requests, sent("CONFIRM_RELATION", "\"relation_id\":\"R"));
        assertEquals(invite.getString(R.string.Sent), ShadowToast.getTextOfLatestToast());
        assertTrue(invite.isFinishing());
    }
}
