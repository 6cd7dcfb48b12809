package com.belrazo.mepsdk.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void yourFeedOpens() throws Exception {
        TestSession.signIn();
        SubscriptionsActivity feeds = TestSession.start(Robolectric.buildActivity(SubscriptionsActivity.class,
                SubscriptionsActivity.newIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(1);
        assertEquals(feeds.getString(R.string.Your_Feed), feeds.getTitle().toString());
        assertNotNull(TestSession.find(feeds, GeneralFeedsFragment.class).getView());
    }
}
