package com.belrazo.mepsdk.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.flow.transaction2.TransactionDetailsFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.transaction.closed.ClosedTransactionsFragment;
import com.belrazo.mepsdk.transaction.detail.TransactionPageFragment;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClosedAndDetailTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void aFinishedFlowIsListedUnderClosedAndOpensItsDetail() throws Exception {
        // an org with service requests, whose users the program's window opens on the dashboard
        String me = TestSession.signInToOrg(new JSONObject().put("enable_service_request", true));
        // one flow board, whose flow was finished an hour ago
        ShadowMxBinderSdkCoreWrapper.putList(me, "transaction_boards", new JSONArray().put(new JSONObject().put("id", "UB1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "board_id", "BFLOW");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "inner_board_id", "BFLOW");
        ShadowMxBinderSdkCoreWrapper.putList("BFLOW", "transactions", new JSONArray().put(new JSONObject().put("id", "T1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("BFLOW", "T1", "status", 40);
        ShadowMxBinderSdkCoreWrapper.putProperty("BFLOW", "T1", "updated_time", System.currentTimeMillis() - 3600000);
        // the flow (its chat) kept for it
        ShadowMxBinderSdkCoreWrapper.putProperty("BFLOW", "T1", "flow", "F1");
        ShadowMxBinderSdkCoreWrapper.putProperty("BFLOW", "F1", "base_object", "T1");
        ShadowMxBinderSdkCoreWrapper.putProperty("BFLOW", "F1", "base_object_type", 80);
        // its row in lists, and its card on its page
        ShadowMxBinderSdkCoreWrapper.putProperty("BFLOW", "T1", "custom_data", new JSONObject()
                .put("listview", "[{\"id\":\"HF1\",\"title\":\"Expense report\"}]").toString());
        ShadowMxBinderSdkCoreWrapper.putProperty("BFLOW", "T1", "card", "{\"data\":[{\"id\":\"HF1\",\"title\":\"Expense report\"},"
                + "{\"id\":\"BA1\",\"text\":\"Approved by finance\",\"view\":\"detail\"}]}");

        DashboardActivity dashboard = (DashboardActivity) TestSession.showMEPWindow();
        View actionItems = dashboard.findViewById(R.id.layout_action_items);
        assertEquals(View.VISIBLE, actionItems.getVisibility());
        Tap.tap(actionItems);
        TransactionListActivity flows = TestSession.start(Robolectric.buildActivity(TransactionListActivity.class,
                shadowOf(dashboard).getNextStartedActivity()));
        TestSession.settle(2);
        Tap.tap(TestSession.find(flows, TransactionListFragment.class).getView().findViewById(R.id.layout_closed_transactions));
        flows.getSupportFragmentManager().executePendingTransactions();
        TestSession.settle(1);
        ClosedTransactionsFragment closed = TestSession.find(flows, ClosedTransactionsFragment.class);
        RecyclerView rows = closed.getView().findViewById(R.id.recyclerView);
        Tap.assertShows(rows);
        // the Closed screen, its toolbar over its rows, hides the flows screen under it
        View toolbar = closed.getView().findViewById(R.id.toolbar);
        Tap.assertShows(toolbar);
        assertEquals("Closed", ((android.support.v7.widget.Toolbar) toolbar).getTitle().toString());
        assertTrue(toolbar.getBottom() <= rows.getTop());
        Tap.assertCovered(TestSession.find(flows, TransactionListFragment.class).getView());
        // the finished flow's card, then the list's footer
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Expense report", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        Tap.tap(rows.getChildAt(0));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class), intent).setup().get();
        TestSession.settle(2);
        TransactionPageFragment page = TestSession.find(host, TransactionPageFragment.class);
        // the page holds the flow, whose details are open
        assertEquals(1, ((ViewPager) page.getView().findViewById(R.id.transaction_view_pager)).getAdapter().getCount());
        Fragment details = page.getChildFragmentManager().getFragments().get(0);
        assertTrue(details instanceof TransactionDetailsFragment);
        // its card in full: the title and the part kept for the detail
        ViewGroup card = (ViewGroup) ((ViewGroup) details.getView().findViewById(R.id.layout_card)).getChildAt(0);
        assertEquals(2, card.getChildCount());
    }
}

