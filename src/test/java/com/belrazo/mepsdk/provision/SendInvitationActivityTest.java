package com.belrazo.mepsdk.provision;

import static org.junit.Assert.assertNotNull;

import com.belrazo.mepsdk.TestSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendInvitationActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void inviteAClientStartsOnTheirDetails() throws Exception {
        TestSession.signIn();
        SendInvitationActivity invite = TestSession.start(Robolectric.buildActivity(SendInvitationActivity.class,
                SendInvitationActivity.createClientIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(1);
        InputUserInfoFragment info = TestSession.find(invite, InputUserInfoFragment.class);
        assertNotNull(info);
        assertNotNull(info.getView());
    }
}
