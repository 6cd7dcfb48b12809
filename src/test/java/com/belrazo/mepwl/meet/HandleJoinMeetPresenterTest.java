package com.belrazo.mepwl.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.anonymous.AnonymousEnterNameActivity;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HandleJoinMeetPresenterTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    /** Opens a link as the browser hands it to the app, and returns the screen the link activity starts. */
    private static Intent openLink(String link) throws InterruptedException {
        Intent intent = MoxoSchemeActivity.createIntent(RuntimeEnvironment.getApplication(), Uri.parse(link), false);
        intent.setAction(Intent.ACTION_VIEW);
        Activity scheme = Robolectric.buildActivity(MoxoSchemeActivity.class, intent).setup().get();
        Intent next = null;
        for (int i = 0; i < 40 && next == null && !scheme.isFinishing(); i++) {
            TestSession.settle(1);
            next = shadowOf(scheme).getNextStartedActivity();
        }
        return next != null ? next : shadowOf(scheme).getNextStartedActivity();
    }

    @Test
    public void aGuestsMeetLinkJoinsOnTheLinksServerAndAsksForTheName() throws Exception {
        Intent join = openLink("https://127.0.0.1:18443/meet?action=join&sessioncode=123456789");
        assertEquals(HandleJoinMeetActivity.class.getName(), join.getComponent().getClassName());

        // the join screen finds the org on the link's server (its port included) and looks the meet up
        Activity screen = Robolectric.buildActivity(HandleJoinMeetActivity.class, join).setup().get();
        Intent name = null;
        for (int i = 0; i < 40 && name == null; i++) {
            TestSession.settle(1);
            name = shadowOf(screen).getNextStartedActivity();
        }
        int query = ShadowMxBinderSdkCoreWrapper.getRequestTypes().indexOf("USER_QUERY_USERBOARD_BY_MEET_KEY");
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().toString(), query >= 0);
        assertEquals("123456789", new JSONObject(ShadowMxBinderSdkCoreWrapper.getRequests().get(query))
                .getJSONObject("data").getString("meet_key"));
        assertNotNull(name);
        assertEquals(AnonymousEnterNameActivity.class.getName(), name.getComponent().getClassName());
        assertEquals("123456789", name.getStringExtra("meet_id"));
    }

    @Test
    public void aMeetLinkWithoutAMeetSaysTheLinkIsInvalid() throws Exception {
        // (a link on another domain never reaches the app: MoxoSchemeActivityTest checks the manifest's filter)
        Intent next = openLink("https://127.0.0.1:18443/meet?action=join");
        assertEquals(MXAlertDialog.class.getName(), next.getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Invalid_Link), next.getStringExtra(MXAlertDialog.EXTRA_TITLE));
    }
}
