package com.belrazo.mepsdk.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterFragment;
import com.belrazo.mepsdk.transaction.search.SearchFragment;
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
public class TransactionListActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void flowsListOpensFromTheDashboard() throws Exception {
        String me = TestSession.signInToOrg(new JSONObject().put("enable_service_request", true));
        // one flow board with a running flow: the dashboard shows its action items
        ShadowMxBinderSdkCoreWrapper.putList(me, "transaction_boards", new JSONArray().put(new JSONObject().put("id", "UB1")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "board_id", "BFLOW");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "inner_board_id", "BFLOW");
        ShadowMxBinderSdkCoreWrapper.putList("BFLOW", "transactions", new JSONArray().put(new JSONObject().put("id", "T1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("BFLOW", "T1", "status", 20);
        ShadowMxBinderSdkCoreWrapper.putProperty("BFLOW", "T1", "custom_data", new JSONObject()
                .put("listview", "[{\"id\":\"HF1\",\"title\":\"Expense report\"}]").toString());
        DashboardActivity dashboard = (DashboardActivity) TestSession.showMEPWindow();
        View actionItems = dashboard.findViewById(R.id.layout_action_items);
        assertEquals(View.VISIBLE, actionItems.getVisibility());
        Tap.tap(actionItems);
        TransactionListActivity flows = TestSession.start(Robolectric.buildActivity(TransactionListActivity.class,
                shadowOf(dashboard).getNextStartedActivity()));
        TestSession.settle(2);
        TransactionListFragment list = TestSession.find(flows, TransactionListFragment.class);
        assertNotNull(list);
        assertNotNull(list.getView());
        assertEquals("Transactions", flows.getSupportActionBar().getTitle().toString());

        // the toolbar's filter and search open their screens over the list
        Tap.tapOverflowItem(flows, R.id.menu_transaction_filter);
        flows.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(TestSession.find(flows, TransactionFilterFragment.class));
        flows.getSupportFragmentManager().popBackStackImmediate();

        Tap.tapOverflowItem(flows, R.id.menu_transaction_search);
        flows.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(TestSession.find(flows, SearchFragment.class));
    }
}
