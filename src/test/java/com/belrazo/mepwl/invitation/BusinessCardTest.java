package com.belrazo.mepwl.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.login2.SignUpFragment;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.shadows.StandInServer;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BusinessCardTest {

    @After
    public void tearDown() {
        StandInServer.reset();
        TestSession.signOut();
    }

    /** The card page a signed-out visitor reaches by a card link: the link screen looks the card's token up. */
    public static ActivityController<OnBoardingActivity> followCardLink(String token) throws Exception {
        Intent link = MoxoSchemeActivity.createIntent(RuntimeEnvironment.getApplication(),
                Uri.parse("https://127.0.0.1:18443/groupjoin?action=invite&token=" + token), false).setAction(Intent.ACTION_VIEW);
        MoxoSchemeActivity scheme = Robolectric.buildActivity(MoxoSchemeActivity.class, link).setup().get();
        Intent card = null;
        for (int i = 0; i < 40 && card == null; i++) {
            TestSession.settle(1);
            card = shadowOf(scheme).getNextStartedActivity();
        }
        ActivityController<OnBoardingActivity> landing = Robolectric.buildActivity(OnBoardingActivity.class, card).setup();
        TestSession.settle(1);
        return landing;
    }

    private static Bundle signUpArgs(OnBoardingActivity landing) {
        Intent signUp = shadowOf(landing).getNextStartedActivity();
        assertEquals(OnBoardingActivity.PAGE_SIGNUP, signUp.getStringExtra(OnBoardingActivity.ARG_PAGE));
        return signUp.getBundleExtra(OnBoardingActivity.ARG_FRAGMENT_ARGS);
    }

    @Test
    public void anUnknownCardIsAnInvalidLinkWhoseCreateAccountSignsUpWithTheOrgsDefault() throws Exception {
        StandInServer.setGroup(new JSONObject().put("id", "G1").put("name", "Card org")
                .put("tags", new JSONArray().put(new JSONObject().put("name", "OrgConfig_Default_RM").put("string_value", "RM-DEFAULT"))));
        for (int i = 0; i < 40 && SessionManager.getInstance().getBinderStore().getCurrentGroup().getDefaultOrgRmConfig().isEmpty(); i++) {
            TestSession.settle(1);
        }
        OnBoardingActivity landing = followCardLink("unknown-token").get();
        assertTrue(landing.findViewById(R.id.business_card_invalid_group).isShown());
        Tap.tap(landing.findViewById(R.id.business_card_connect));
        assertEquals(SignUpFragment.createQrTokenArgs("RM-DEFAULT", false).toString(), signUpArgs(landing).toString());
    }
}
