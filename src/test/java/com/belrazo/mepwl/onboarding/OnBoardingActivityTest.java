package com.belrazo.mepwl.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.mepwl.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    @After
    public void signOut() {
        MEPClient.localUnlink(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    private static OnBoardingActivity open(Intent intent) {
        return Robolectric.buildActivity(OnBoardingActivity.class, intent).setup().get();
    }

    @Test
    public void landingOffersTheEmailLoginAloneWhenNoSsoIsSetUp() {
        OnBoardingActivity landing = open(OnBoardingActivity.createLogoutIntent(RuntimeEnvironment.getApplication(), false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(landing.findViewById(R.id.btn_shared_sso_login).isShown());
        assertFalse(landing.findViewById(R.id.btn_client_sso_login).isShown());
        assertFalse(landing.findViewById(R.id.btn_employee_sso_login).isShown());

        View login = landing.findViewById(R.id.btn_login);
        assertTrue(login.isShown());
        assertEquals("Log in", ((TextView) login).getText().toString());
    }

    @Test
    public void ssoReturnLinkSignsInWithItsToken() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        Application app = RuntimeEnvironment.getApplication();
        // the return link reaches the landing that sent the user to SSO (a single-task activity)
        Robolectric.buildActivity(OnBoardingActivity.class, OnBoardingActivity.createLogoutIntent(app, false)).setup()
                .newIntent(OnBoardingActivity.createUriIntent(app, Uri.parse("moxo://app?action=login&token=sso-token")));
        for (int i = 0; i < 80 && !MEPClient.isLinked(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequests().toString().contains("sso-token"));
        assertTrue(MEPClient.isLinked());
    }

    @Test
    public void aSignUpPageKeptOverARecreationLeavesWithOneBack() {
        ActivityController<OnBoardingActivity> signUp = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingActivity.createSignUpIntent(RuntimeEnvironment.getApplication(), "card-token", false)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        signUp.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        OnBoardingActivity page = signUp.get();
        assertTrue(page.findViewById(R.id.signup_email_page_send).isShown());
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.findViewById(R.id.signup_email_page_send));
    }
}
