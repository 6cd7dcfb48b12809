package com.belrazo.mepsdk.transaction;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.transaction.closed.ClosedTransactionsFragment;
import com.belrazo.mepsdk.transaction.detail.TransactionPageFragment;
import com.belrazo.mepsdk.util.TransactionUtils;

import java.lang.reflect.Method;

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
    public void closedListOpensFromTheFlowsList() throws Exception {
        TestSession.signIn();
        TransactionListActivity flows = TestSession.start(Robolectric.buildActivity(TransactionListActivity.class,
                TransactionListActivity.createIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(2);
        TransactionListFragment list = TestSession.find(flows, TransactionListFragment.class);
        list.getView().findViewById(R.id.layout_closed_transactions).performClick();
        flows.getSupportFragmentManager().executePendingTransactions();
        TestSession.settle(1);
        ClosedTransactionsFragment closed = TestSession.find(flows, ClosedTransactionsFragment.class);
        assertNotNull(closed);
        assertNotNull(closed.getView().findViewById(R.id.recyclerView));
    }

    @Test
    public void flowDetailOpensInTheFragmentHost() throws Exception {
        TestSession.signIn();
        UserBinder board = new UserBinder();
        board.setObjectId("UFLOW");
        board.setEntityId("UB1");
        Method of = BoardTransaction.class.getDeclaredMethod("of", UserBinder.class, String.class);
        of.setAccessible(true);
        // a flow as the SDK's board lists it
        BoardTransaction flow = (BoardTransaction) of.invoke(null, board, "T1");
        TransactionUtils.openTransactionDetail(RuntimeEnvironment.getApplication(), flow);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                (Class<FragmentActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        TestSession.settle(2);
        TransactionPageFragment page = TestSession.find(host, TransactionPageFragment.class);
        assertNotNull(page);
        assertNotNull(page.getView().findViewById(R.id.transaction_view_pager));
    }
}
