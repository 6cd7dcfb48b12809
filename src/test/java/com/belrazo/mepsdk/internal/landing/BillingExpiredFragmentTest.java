package com.belrazo.mepsdk.internal.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingExpiredFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void expiredAccountLandingCannotBeDismissedAndLogsOut() throws Exception {
        TestSession.signIn();
        MainActivity activity = TestSession.start(Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())));
        BillingExpiredFragment landing = BillingExpiredFragment.newInstance(1);
        landing.show(activity.getSupportFragmentManager());
        activity.getSupportFragmentManager().executePendingTransactions();
        TestSession.settle(1);

        assertFalse(landing.isCancelable());
        View root = landing.getView();
        assertEquals(activity.getString(R.string.Your_companys_account_has_expired),
                ((TextView) root.findViewById(R.id.tv_billing_expired_title)).getText().toString());
        TextView action = root.findViewById(R.id.button_billing_expired);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(activity.getString(R.string.Contact_Administrator), action.getText().toString());

        // while linked, "log out" unlinks rather than letting the user past the landing
        root.findViewById(R.id.button_billing_expired_logout).performClick();
        for (int i = 0; i < 40 && MEPClient.isLinked(); i++) {
            TestSession.settle(1);
        }
        assertFalse(MEPClient.isLinked());
        assertTrue(landing.isAdded());
    }
}
