package com.belrazo.mepsdk.transaction;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterFragment;
import com.belrazo.mepsdk.transaction.search.SearchFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransactionListActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void flowsListOpensFromTheDashboard() throws Exception {
        TestSession.signIn();
        TransactionListActivity flows = TestSession.start(Robolectric.buildActivity(TransactionListActivity.class,
                TransactionListActivity.createIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(2);
        TransactionListFragment list = TestSession.find(flows, TransactionListFragment.class);
        assertNotNull(list);
        assertNotNull(list.getView());

        // the toolbar's filter and search open their screens over the list
        shadowOf(flows).clickMenuItem(R.id.menu_transaction_filter);
        flows.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(TestSession.find(flows, TransactionFilterFragment.class));
        flows.getSupportFragmentManager().popBackStackImmediate();

        shadowOf(flows).clickMenuItem(R.id.menu_transaction_search);
        flows.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(TestSession.find(flows, SearchFragment.class));
    }
}
