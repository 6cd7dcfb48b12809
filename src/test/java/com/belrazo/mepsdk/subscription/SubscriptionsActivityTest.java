package com.belrazo.mepsdk.subscription;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void yourFeedOpensFromTheDashboardsMoreTile() throws Exception {
        String me = TestSession.signInToOrg(new JSONObject().put("enable_channel_subscription", true).put("enable_service_request", true));
        // the user follows board B1, whose one feed's comment holds a general card of five entries
        ShadowMxBinderSdkCoreWrapper.putList(me, "subscription_boards",
                new JSONArray().put(new JSONObject().put("id", "UB1").put("operation", "ADD")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "board_id", "B1");
        ShadowMxBinderSdkCoreWrapper.putList("B1", "feeds", new JSONArray().put(new JSONObject().put("id", "F1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "F1", "board_comment", "C1");
        JSONArray entries = new JSONArray();
        for (int i = 1; i <= 5; i++) {
            entries.put(new JSONObject().put("id", "N" + i).put("name", "News " + i));
        }
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "C1", "rich_text", new JSONObject().put("card",
                new JSONObject().put("type", "general").put("data", entries.toString())).toString());

        DashboardActivity dashboard = (DashboardActivity) TestSession.showMEPWindow();
        // the strip shows four entries, then the "more" tile: the user scrolls along it to the tile
        RecyclerView strip = dashboard.findViewById(R.id.recyclerView_your_feed);
        strip.scrollBy(5 * 1080, 0);
        View more = strip.findViewHolderForAdapterPosition(4).itemView;
        Tap.tap(more);

        SubscriptionsActivity feeds = TestSession.start(Robolectric.buildActivity(SubscriptionsActivity.class,
                shadowOf(dashboard).getNextStartedActivity()));
        TestSession.settle(2);
        assertEquals(feeds.getString(R.string.Your_Feed), feeds.getTitle().toString());
        RecyclerView list = feeds.findViewById(R.id.recyclerView);
        assertEquals(5, list.getAdapter().getItemCount());
        Tap.assertShows(list.getChildAt(4));
        assertEquals("News 5", ((TextView) list.getChildAt(4).findViewById(R.id.tv_title)).getText().toString());
    }
}
