package com.belrazo.binder.meetconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Outside a meeting no restriction is set, so the local feature flags alone gate what attendees
 * may do.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetFeaturesTest {
    private final MeetSettings.MeetFeatureFlags flags = MeetSettings.getInstance().getFlags();

    @After
    public void tearDown() {
        flags.annotateByParticipants = true;
        flags.inviteForAttendee = true;
        flags.meetLinkEnabled = true;
        flags.inviteViaSms = true;
    }

    @Test
    public void withoutAMeetingTheFlagsDecide() {
        assertEquals(2, MeetRestrictionProvider.getInstance().getRestrictions().attendeeAnnotate);

        flags.annotateByParticipants = false;
        assertFalse(MeetFeatures.canAnnotate());
        flags.annotateByParticipants = true;
        assertTrue(MeetFeatures.canAnnotate());

        flags.inviteForAttendee = true;
        assertTrue(MeetFeatures.canInviteParticipants());
        flags.inviteForAttendee = false;
        assertFalse(MeetFeatures.canInviteParticipants());

        // Email invites need the meet link as well as the invite flag.
        flags.inviteViaSms = true;
        flags.meetLinkEnabled = false;
        assertFalse(MeetFeatures.canInviteViaEmail());
        flags.meetLinkEnabled = true;
        assertTrue(MeetFeatures.canInviteViaEmail());
    }
}
