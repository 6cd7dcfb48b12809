package com.belrazo.mepsdk.internal.landing;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.conversation.NewConversationFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateChatActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void newChatScreenOpensOnTheContactPicker() throws Exception {
        TestSession.signIn();
        CreateChatActivity create = TestSession.start(Robolectric.buildActivity(CreateChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateChatActivity.class)));
        TestSession.settle(2);
        assertNotNull(TestSession.find(create, NewConversationFragment.class));
    }
}
