package com.belrazo.mepsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupInviteLinkTest {

    private final List<String> events = new ArrayList<>();

    /** What the link screen (MoxoSchemeActivity's group join listener) is told. */
    private final GroupInviteLinkHandler.LinkHandlerView screen = new GroupInviteLinkHandler.LinkHandlerView() {
        public void openUri(Uri uri) { events.add("open:" + uri.getQueryParameter("token")); }
        public void showMemberInvite(String token, Stage member) { events.add("member:" + token); }
        public void showJoinPrompt() { events.add("joinPrompt"); }
        public void showJoinGroup(String token) { events.add("joinGroup:" + token); }
        public void showError() { events.add("error"); }
        public void showNoNetwork() { events.add("noNetwork"); }
        public void close() { events.add("close"); }
        public void showUnrecognizedLink() { events.add("unrecognized"); }
        public void hideProgress() { events.add("-progress"); }
        public void showProgress() { events.add("+progress"); }
    };

    private static String lastOf(String type) {
        List<String> requests = ShadowMxBinderSdkCoreWrapper.getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).contains("\"type\":\"" + type + "\"")) {
                return requests.get(i);
            }
        }
        return null;
    }

    /** Runs a link as MoxoSchemeActivity does once the link is on the signed-in user's domain. */
    private void handle(String url) throws Exception {
        GroupInviteLinkHandler link = new GroupInviteLinkHandler(Uri.parse(url), screen);
        assertTrue(link.canHandle());
        link.handle();
        TestSession.settle(2);
    }

    @Test
    public void aSignedInUsersInviteLinkLooksUpItsTokenAndAnUnknownOneIsRefused() throws Exception {
        TestSession.signIn();
        // the links that the program hands out are the ones it accepts
        Uri qr = Uri.parse(GroupInviteLinkHandler.buildQrInviteUrl("T1", true));
        Uri rm = Uri.parse(GroupInviteLinkHandler.buildRemoveInviteUrl("T2", false));
        assertTrue(qr.toString(), qr.toString().startsWith("https://127.0.0.1:18443/universal/groupjoin"));
        assertTrue(GroupInviteLinkHandler.isGroupJoinLink(qr) && GroupInviteLinkHandler.isQrInviteLink(qr));
        assertTrue(GroupInviteLinkHandler.isGroupJoinLink(rm) && GroupInviteLinkHandler.isRemoveInviteLink(rm));

        handle(GroupInviteLinkHandler.buildInviteUrl("T1", false));
        String query = lastOf("QUERY_QR_TOKEN");
        assertNotNull(ShadowMxBinderSdkCoreWrapper.getRequestTypes().toString(), query);
        assertTrue(query, query.contains("\"token\":\"T1\""));
        // no member behind the token: a signed-in user is told the link can't be joined
        assertEquals("[+progress, -progress, joinPrompt]", events.toString());

        // a removed-invite link with no member opens the link for a signed-in user
        events.clear();
        handle(rm.toString());
        assertEquals("[+progress, -progress, open:T2]", events.toString());
    }

    @Test
    public void anInviteWhoseMemberTheServerDoesNotKnowEndsInTheGenericError() throws Exception {
        TestSession.signIn();
        final List<String> seen = new ArrayList<>();
        // as the business card and the app link screens hand an invite token on
        GroupInviteLinkHandler.handleInvite("T3", new GroupInviteLinkHandler.GroupInviteView() {
            public void showError(int errorType) { seen.add("error:" + errorType); }
            public void showContact(UserRelation userRelation) { seen.add("contact"); }
            public void showBinder(String binderId) { seen.add("binder:" + binderId); }
            public void showNewContact(UserRelation userRelation) { seen.add("newContact"); }
            public void showSelfInvite() { seen.add("self"); }
            public void hideProgress() { seen.add("-progress"); }
            public void showProgress() { seen.add("+progress"); }
        });
        TestSession.settle(1);
        assertTrue(lastOf("QUERY_QR_TOKEN").contains("\"token\":\"T3\""));
        assertEquals("[+progress, -progress, error:100]", seen.toString());
    }
}
