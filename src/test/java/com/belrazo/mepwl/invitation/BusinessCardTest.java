package com.belrazo.mepwl.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login2.SignUpFragment;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusinessCardTest {

    /** The card page as a member's card link opens it for a signed-out visitor. */
    private static OnBoardingActivity card(Stage member) {
        OnBoardingActivity landing = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingActivity.createBusinessCardIntent(RuntimeEnvironment.getApplication(), "card-token", member, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return landing;
    }

    @Test
    public void signedOutVisitorConnectsThroughSignUpWithTheCardToken() {
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "GU1", "group_id", "G1");
        OnBoardingActivity landing = card(new Stage("G1", "GU1"));
        assertTrue(landing.findViewById(R.id.business_card_group).isShown());
        Tap.tap(landing.findViewById(R.id.business_card_connect));

        Intent signUp = shadowOf(landing).getNextStartedActivity();
        assertEquals(OnBoardingActivity.PAGE_SIGNUP, signUp.getStringExtra(OnBoardingActivity.ARG_PAGE));
        assertEquals(SignUpFragment.createQrTokenArgs("card-token", false).toString(),
                signUp.getBundleExtra(OnBoardingActivity.ARG_FRAGMENT_ARGS).toString());
    }

    @Test
    public void cardWithoutAMemberIsAnInvalidLinkAndConnectingFails() {
        OnBoardingActivity landing = card(null);
        assertTrue(landing.findViewById(R.id.business_card_invalid_group).isShown());
        // the org has no default config id here
        Tap.tap(landing.findViewById(R.id.business_card_connect));
        assertEquals(MXAlertDialog.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }
}
