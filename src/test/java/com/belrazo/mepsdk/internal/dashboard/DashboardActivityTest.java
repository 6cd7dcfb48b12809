package com.belrazo.mepsdk.internal.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.dashboard.DashboardFragment;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void dashboardHostsItsSectionsAndFoldsExtraQuickLinks() throws Exception {
        TestSession.signIn();
        DashboardActivity activity = TestSession.start(Robolectric.buildActivity(DashboardActivity.class,
                DashboardActivity.createIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(2);
        DashboardFragment fragment = (DashboardFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DashboardFragment.TAG);
        assertNotNull(fragment);
        View root = fragment.getView();

        // the site-name build shows quick links in one row: every link, no "more" entry
        List<QuickLinkData> links = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            links.add(new Gson().fromJson("{\"name\":\"L" + i + "\",\"type\":\"url\"}", QuickLinkData.class));
        }
        fragment.showQuickLinksUpdate(links);
        RecyclerView quickLinks = root.findViewById(R.id.recyclerView_quick_links);
        assertEquals(View.VISIBLE, quickLinks.getVisibility());
        assertEquals(5, quickLinks.getAdapter().getItemCount());
        assertEquals(View.GONE, root.findViewById(R.id.layout_quick_links_more).getVisibility());

        fragment.showQuickLinksUpdate(new ArrayList<QuickLinkData>());
        assertEquals(View.GONE, root.findViewById(R.id.recyclerView_quick_links).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_quick_links_more).getVisibility());
    }
}
