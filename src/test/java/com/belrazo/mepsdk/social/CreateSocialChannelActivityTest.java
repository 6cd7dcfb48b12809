package com.belrazo.mepsdk.social;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.CreateChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateSocialChannelActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void socialChannelScreenOffersTheChannels() throws Exception {
        TestSession.signIn();
        // the new-chat screen's social entry opens the channel picker with no client yet
        CreateChatActivity create = TestSession.start(Robolectric.buildActivity(CreateChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateChatActivity.class)));
        create.onSocialClick(null);
        Intent next = shadowOf(create).getNextStartedActivity();
        CreateSocialChannelActivity social = TestSession.start(Robolectric.buildActivity(CreateSocialChannelActivity.class, next));
        TestSession.settle(1);
        SelectChannelFragment channels = TestSession.find(social, SelectChannelFragment.class);
        assertNotNull(channels);
        assertNotNull(channels.getView());
    }
}
