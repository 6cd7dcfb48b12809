package com.belrazo.mepsdk.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.SdkPush;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveChatChannelTest {
    private static JSONObject channel(String id, String operation) throws Exception {
        return new JSONObject().put("id", id).putOpt("operation", operation);
    }

    @Test
    public void dashboardShowsTheOrgsLiveChatChannelsAndFollowsTheirChanges() throws Exception {
        String me = TestSession.signInToOrg(new JSONObject().put("enable_acd", true));
        ShadowMxBinderSdkCoreWrapper.putList("G1", "routing_channels",
                new JSONArray().put(channel("C1", null)).put(channel("C2", null)));
        String[][] channels = {{"C1", "Sales", "2"}, {"C2", "Support", "1"}, {"C3", "Billing", "3"},
                {"C4", "Claims", "4"}, {"C5", "Loans", "5"}};
        for (String[] c : channels) {
            ShadowMxBinderSdkCoreWrapper.putProperty("G1", c[0], "name", c[1]);
            ShadowMxBinderSdkCoreWrapper.putProperty("G1", c[0], "order_num", c[2]);
        }

        DashboardActivity activity = TestSession.start(Robolectric.buildActivity(DashboardActivity.class,
                DashboardActivity.createIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(2);
        View root = ((DashboardFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DashboardFragment.TAG)).getView();
        RecyclerView list = root.findViewById(R.id.recyclerView_acd);
        assertEquals(View.VISIBLE, root.findViewById(R.id.acd_layout).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        Tap.assertShows(list);
        // ordered by the channels' display order
        assertEquals("Support", ((TextView) list.getChildAt(0).findViewById(R.id.tv_channel_name)).getText().toString());

        // the server adds a channel, then removes one
        SdkPush.push("RETRIEVE_LIST", "routing_channels",
                new JSONObject().put("routing_channels", new JSONArray().put(channel("C3", "ADD"))));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, root.findViewById(R.id.layout_channel_more).getVisibility());
        // more than three: the rest are summed up in the "more" card
        SdkPush.push("RETRIEVE_LIST", "routing_channels", new JSONObject().put("routing_channels",
                new JSONArray().put(channel("C4", "ADD")).put(channel("C5", "ADD"))));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_channel_more).getVisibility());
        TextView more = root.findViewById(R.id.tv_channel_more_count);
        assertEquals("2 more channels", more.getText().toString());
        SdkPush.push("RETRIEVE_LIST", "routing_channels",
                new JSONObject().put("routing_channels", new JSONArray().put(channel("C2", "DELETE"))));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("1 more channel", more.getText().toString());

        // the "more" card lists every channel the server now has
        ShadowMxBinderSdkCoreWrapper.putList("G1", "routing_channels", new JSONArray().put(channel("C1", null))
                .put(channel("C3", null)).put(channel("C4", null)).put(channel("C5", null)));
        Tap.tap(root.findViewById(R.id.layout_channel_more));
        MXStackActivity all = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TestSession.settle(1);
        AcdChannelListFragment allChannels = TestSession.find(all, AcdChannelListFragment.class);
        RecyclerView allList = allChannels.getView().findViewById(R.id.recyclerView_acd_all);
        assertEquals(4, allList.getAdapter().getItemCount());

        // a client opens a channel without a board: a live chat board is made for it, and its chat opens
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "is_client", true);
        Tap.assertShows(list);
        Tap.tap(list.getChildAt(0));
        TestSession.settle(1);
        String requests = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(requests, requests.contains("\"type\":\"CREATE_LOCAL_BOARD\"") && requests.contains("\"name\":\"Sales\""));
        assertEquals(OpenChat.ChatActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
