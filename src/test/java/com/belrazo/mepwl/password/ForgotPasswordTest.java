package com.belrazo.mepwl.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belrazo.mepsdk.profile.password.VerifyCodeFragment;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.contactus.ContactUsTest;
import com.belrazo.mepwl.login.LoginTest;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    @Test
    public void siteTypedOnTheResetPageReachesItsServerAndTheNewPasswordIsConfirmedOnTheLoginPage() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putList("G1", "group_users", new JSONArray().put(new JSONObject().put("id", "GU1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "GU1", "email", "ann@example.com");

        ActivityController<OnBoardingActivity> login = LoginTest.loginPage();
        Tap.tap(login.get().findViewById(R.id.text_forget_password));
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        login.pause();
        ForgotPasswordActivity reset = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();

        // the site of the server on this machine, as the login page takes it
        LoginTest.type(reset, R.id.et_forgot_password_site_name, "127.0.0.1:18443");
        LoginTest.type(reset, R.id.et_forgot_password_email, "ann@example.com");
        Tap.tap(reset.findViewById(R.id.btn_forgot_password_send));
        for (int i = 0; i < 80 && reset.getSupportFragmentManager().findFragmentByTag(VerifyCodeFragment.TAG) == null; i++) {
            settle(1);
        }
        assertNotNull(reset.getSupportFragmentManager().findFragmentByTag(VerifyCodeFragment.TAG));
        List<String> types = ShadowMxBinderSdkCoreWrapper.getRequestTypes();
        assertTrue(types.toString(), types.contains("RESEND_LOCAL_VERIFICATION_CODE_EMAIL"));

        LoginTest.type(reset, R.id.verify_code_input, "123456");
        Tap.tap(reset.findViewById(R.id.verify_code_submit));
        settle(2);
        LoginTest.type(reset, R.id.new_password_input, "Secret-456");
        LoginTest.type(reset, R.id.new_password_confirm, "Secret-456");
        Tap.tap(reset.findViewById(R.id.new_password_submit));
        for (int i = 0; i < 40 && !reset.isFinishing(); i++) {
            settle(1);
        }
        assertTrue(reset.isFinishing());
        List<String> requests = ShadowMxBinderSdkCoreWrapper.getRequests();
        JSONObject sent = new JSONObject(requests.get(requests.size() - 1));
        assertEquals("RESET_PASSWORD", sent.getString("type"));
        assertEquals("123456", sent.getJSONObject("data").getString("verification_code"));

        // back on the login page, it says the password was updated
        login.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ContactUsTest.texts(login.get().getWindow().getDecorView())
                .contains(login.get().getString(R.string.Your_password_was_successfully_updated)));
    }
}
