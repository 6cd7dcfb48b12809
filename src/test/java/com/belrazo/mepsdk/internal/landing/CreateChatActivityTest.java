package com.belrazo.mepsdk.internal.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.conversation.NewConversationFragment;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateChatActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void theConversationsPlusOpensTheNewChatScreenOnTheContactPicker() throws Exception {
        MainActivity home = TestSession.startHome();
        shadowOf(home).clearNextStartedActivities();
        Tap.tap(home.findViewById(R.id.menu_timeline_plus));
        Intent next = shadowOf(home).getNextStartedActivity();
        // new conversation is the only action the plus offers here: it runs at once
        assertEquals(CreateChatActivity.class.getName(), next.getComponent().getClassName());
        CreateChatActivity create = TestSession.start(Robolectric.buildActivity(CreateChatActivity.class, next));
        TestSession.settle(2);
        assertNotNull(TestSession.find(create, NewConversationFragment.class));
    }
}
