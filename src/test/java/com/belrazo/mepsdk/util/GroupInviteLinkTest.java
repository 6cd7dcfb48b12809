package com.belrazo.mepsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupInviteLinkTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    private static String lastOf(String type) {
        List<String> requests = ShadowMxBinderSdkCoreWrapper.getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).contains("\"type\":\"" + type + "\"")) {
                return requests.get(i);
            }
        }
        return null;
    }

    /** Opens the link in the app's link screen, as the system does, and returns what it starts. */
    private static Intent open(Uri link) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = MoxoSchemeActivity.createIntent(app, link, false).setAction(Intent.ACTION_VIEW);
        MoxoSchemeActivity scheme = Robolectric.buildActivity(MoxoSchemeActivity.class, intent).setup().get();
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) {
            TestSession.settle(1);
            next = shadowOf(scheme).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void aSignedInUsersInviteLinkLooksUpItsTokenAndAnUnknownOneIsRefused() throws Exception {
        TestSession.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // the links that the program hands out are the ones it accepts
        Uri qr = Uri.parse(GroupInviteLinkHandler.buildQrInviteUrl("T1", true));
        Uri rm = Uri.parse(GroupInviteLinkHandler.buildRemoveInviteUrl("T2", false));
        assertTrue(qr.toString(), qr.toString().startsWith("https://127.0.0.1:18443/universal/groupjoin"));
        assertTrue(GroupInviteLinkHandler.isGroupJoinLink(qr) && GroupInviteLinkHandler.isQrInviteLink(qr));
        assertTrue(GroupInviteLinkHandler.isGroupJoinLink(rm) && GroupInviteLinkHandler.isRemoveInviteLink(rm));

        Intent told = open(Uri.parse(GroupInviteLinkHandler.buildInviteUrl("T1", false)));
        String query = lastOf("QUERY_QR_TOKEN");
        assertNotNull(ShadowMxBinderSdkCoreWrapper.getRequestTypes().toString(), query);
        assertTrue(query, query.contains("\"token\":\"T1\""));
        // no member behind the token: a signed-in user is told the link can't be joined
        assertEquals(MXAlertDialog.class.getName(), told.getComponent().getClassName());
        assertEquals(app.getString(R.string.Invalid_Link), told.getStringExtra(MXAlertDialog.EXTRA_TITLE));

        // a removed-invite link with no member is offered to a signed-in user after signing out
        told = open(rm);
        assertEquals(app.getString(R.string.You_already_have_an_account), told.getStringExtra(MXAlertDialog.EXTRA_TITLE));
    }
}
