package com.belrazo.mepsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkParsingTest {

    @Test
    public void groupInviteLinksNeedAKnownActionAndAToken() {
        Uri invite = Uri.parse("https://acme.test/groupjoin?action=invite&token=t1");
        Uri qr = Uri.parse("https://acme.test/universal/groupjoin?action=QR_INVITE&token=t2&universal=true");
        Uri rm = Uri.parse("https://acme.test/groupjoin?action=rm_invite&token=t3");

        assertTrue(GroupInviteLinkHandler.isInviteLink(invite));
        assertTrue(GroupInviteLinkHandler.isInviteLink(qr));
        assertTrue(GroupInviteLinkHandler.isQrInviteLink(qr));
        assertTrue(GroupInviteLinkHandler.isRemoveInviteLink(rm));
        assertFalse(GroupInviteLinkHandler.isQrInviteLink(invite));

        assertFalse(GroupInviteLinkHandler.isInviteLink(Uri.parse("https://acme.test/groupjoin?action=invite")));
        assertFalse(GroupInviteLinkHandler.isInviteLink(Uri.parse("https://acme.test/groupjoin?action=timeline&token=t")));

        assertTrue(GroupInviteLinkHandler.isGroupJoinLink(qr));
        assertTrue(GroupInviteLinkHandler.isGroupJoinLink(Uri.parse("https://acme.test/GroupJoin?token=t")));
        assertFalse(GroupInviteLinkHandler.isGroupJoinLink(Uri.parse("https://acme.test/orgjoin?token=t")));
    }

    @Test
    public void meetLinksNeedHttpsAnActionAndASessionCode() {
        assertEquals(MeetLinkHandler.MeetUriType.JOIN_MEET,
                MeetLinkHandler.parseUriType(Uri.parse("https://acme.test/web?action=JOIN&sessioncode=123")));
        assertEquals(MeetLinkHandler.MeetUriType.VIEW_MEET,
                MeetLinkHandler.parseUriType(Uri.parse("https://acme.test/web?action=view&sessioncode=123")));

        assertEquals(MeetLinkHandler.MeetUriType.NONE,
                MeetLinkHandler.parseUriType(Uri.parse("http://acme.test/web?action=join&sessioncode=123")));
        assertEquals(MeetLinkHandler.MeetUriType.NONE,
                MeetLinkHandler.parseUriType(Uri.parse("https://acme.test/web?action=join")));
        assertEquals(MeetLinkHandler.MeetUriType.NONE,
                MeetLinkHandler.parseUriType(Uri.parse("mailto:someone@acme.test")));
        assertEquals(MeetLinkHandler.MeetUriType.NONE, MeetLinkHandler.parseUriType(null));
    }
}
