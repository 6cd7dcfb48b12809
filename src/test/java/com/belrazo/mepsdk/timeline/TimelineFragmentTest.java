package com.belrazo.mepsdk.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TimelineFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void timelineAsksForTheChatsAndShowsThePlaceholderWhenThereAreNone() throws Exception {
        MainActivity home = TestSession.startHome();
        TimelineFragment timeline = TestSession.find(home, TimelineFragment.class);
        assertNotNull(timeline);
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().toString(),
                ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("RETRIEVE_TIMELINE_V1"));
        timeline.showItems(new ArrayList<MemberItem>());
        View root = timeline.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.timeline_placeholder).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.timeline_binder_list).getVisibility());
    }
}
