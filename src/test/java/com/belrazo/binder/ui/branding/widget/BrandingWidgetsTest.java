package com.belrazo.binder.ui.branding.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.transaction.TransactionListActivity;
import com.belrazo.mepsdk.transaction.TransactionTypeFragment;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterFragment;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A branded button takes the organisation's colors while enabled and the shared disabled look
 * otherwise: the flows filter's Show result button, enabled with a chosen currency and amount,
 * which Reset disables.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandingWidgetsTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void theFilterButtonIsBrandedWithAFilterAndLooksDisabledAfterReset() throws Exception {
        TestSession.signIn();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putList(me, "transaction_boards", new JSONArray().put(new JSONObject().put("id", "UB1").put("operation", "ADD")));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "board_id", "BFLOW");
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "UB1", "inner_board_id", "BFLOW");
        ShadowMxBinderSdkCoreWrapper.putList("BFLOW", "transactions", new JSONArray().put(new JSONObject().put("id", "T1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("BFLOW", "T1", "status", 20);
        ShadowMxBinderSdkCoreWrapper.putProperty("BFLOW", "T1", "custom_data", new JSONObject()
                .put("listview", "[{\"id\":\"HF1\",\"title\":\"Expense report\"}]")
                .put("filter", new JSONObject().put("currency", "USD")).toString());
        DashboardActivity dashboard = TestSession.start(Robolectric.buildActivity(DashboardActivity.class,
                DashboardActivity.createIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(2);
        Tap.tap(dashboard.findViewById(R.id.layout_action_items));
        TransactionListActivity flows = TestSession.start(Robolectric.buildActivity(TransactionListActivity.class,
                shadowOf(dashboard).getNextStartedActivity()));
        TestSession.settle(2);
        Tap.tapOverflowItem(flows, R.id.menu_transaction_filter);
        flows.getSupportFragmentManager().executePendingTransactions();
        TransactionFilterFragment filter = TestSession.find(flows, TransactionFilterFragment.class);
        Button show = (Button) filter.getView().findViewById(R.id.btn_show_result);
        int disabled = ContextCompat.getColor(flows, R.color.button_text_disabled);
        int branded = BrandingManager.getInstance().getBrandingForegroundColor();

        // an amount needs a currency: the user picks the flow's USD, goes back, then opens Amount
        Tap.tap(filter.getView().findViewById(R.id.layout_currency));
        flows.getSupportFragmentManager().executePendingTransactions();
        View currencies = TestSession.find(flows, TransactionTypeFragment.class).getView();
        RecyclerView rows = (RecyclerView) currencies.findViewById(R.id.recyclerView);
        Tap.assertShows(rows);
        assertEquals("USD", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
        Tap.tap(rows.getChildAt(0));
        ArrayList<View> up = new ArrayList<>();
        currencies.findViewsWithText(up, flows.getString(android.support.v7.appcompat.R.string.abc_action_bar_up_description),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        Tap.tap(up.get(0));
        flows.getSupportFragmentManager().executePendingTransactions();
        Tap.tap(filter.getView().findViewById(R.id.layout_amount));
        EditText min = (EditText) filter.getView().findViewById(R.id.edit_amount_min);
        Tap.assertShows(min);
        min.setText("100");
        // the amount counts as a second filter, and Show keeps its branded look
        assertEquals(flows.getString(R.string.Reset_x, 2), ((TextView) filter.getView().findViewById(R.id.tv_reset)).getText().toString());
        assertEquals(branded, show.getCurrentTextColor());

        Tap.tap(filter.getView().findViewById(R.id.tv_reset));
        assertFalse(show.isEnabled());
        assertEquals(disabled, show.getCurrentTextColor());
    }
}
