package com.belrazo.mepsdk.internal.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.shadows.StandInServer;
import com.belrazo.testing.Tap;

import org.json.JSONObject;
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
        StandInServer.reset();
    }

    @Test
    public void anExpiredOrgsHomeShowsTheLandingWhichCannotBeDismissedAndLogsOut() throws Exception {
        // the user's org has let its subscription expire
        StandInServer.setGroup(new JSONObject().put("id", "G1").put("name", "Org").put("status", "GROUP_EXPIRED_SUBSCRIPTION"));
        TestSession.signIn();
        for (int i = 0; i < 40 && CoreManager.getInstance().getAccountManager().getAccount().getBillingStatus() != 300; i++) {
            TestSession.settle(1);
        }
        MainActivity activity = TestSession.start(Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(1);
        BillingExpiredFragment landing = (BillingExpiredFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BillingExpiredFragment.TAG);

        assertFalse(landing.isCancelable());
        View root = landing.getView();
        assertEquals(activity.getString(R.string.Your_companys_account_has_expired),
                ((TextView) root.findViewById(R.id.tv_billing_expired_title)).getText().toString());
        TextView action = root.findViewById(R.id.button_billing_expired);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(activity.getString(R.string.Contact_Administrator), action.getText().toString());

        // while linked, "log out" unlinks rather than letting the user past the landing
        Tap.tap(root.findViewById(R.id.button_billing_expired_logout));
        for (int i = 0; i < 40 && MEPClient.isLinked(); i++) {
            TestSession.settle(1);
        }
        assertFalse(MEPClient.isLinked());
        assertTrue(landing.isAdded());
    }
}
