package com.belrazo.mepsdk.internal.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void homeShowsItsTabsAndSwitchesPages() throws Exception {
        TestSession.signIn();
        MainActivity activity = TestSession.start(Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(2);
        TabLayout tabs = activity.findViewById(R.id.bottom_tabs);
        ViewPager pager = activity.findViewById(R.id.tabContent);
        assertTrue(tabs.getTabCount() > 1);
        assertEquals(activity.getString(R.string.Conversations), activity.getTitle().toString());

        // the last tab is the profile: the toolbar follows the page
        int last = tabs.getTabCount() - 1;
        Tap.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(last));
        TestSession.settle(1);
        assertEquals(last, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.Account), activity.getTitle().toString());
        // its out-of-office row reads a plain word
        TextView outOfOffice = activity.findViewById(R.id.profile_presence_ooo_group).findViewById(R.id.mxprofile_item_info);
        assertEquals("Off", outOfOffice.getText().toString());
    }
}
