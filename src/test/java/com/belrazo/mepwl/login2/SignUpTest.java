package com.belrazo.mepwl.login2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.icu.util.TimeZone;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.invitation.BusinessCardTest;
import com.belrazo.mepwl.login.LoginTest;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.shadows.StandInServer;
import com.belrazo.testing.Tap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        StandInServer.reset();
        TestSession.signOut();
    }

    private static List<JSONObject> smsCodes() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        List<String> types = ShadowMxBinderSdkCoreWrapper.getRequestTypes();
        for (int i = 0; i < types.size(); i++) {
            if ("RESEND_LOCAL_VERIFICATION_CODE_SMS".equals(types.get(i))) {
                sent.add(new JSONObject(ShadowMxBinderSdkCoreWrapper.getRequests().get(i)).getJSONObject("data"));
            }
        }
        return sent;
    }

    @Test
    public void signUpByPhoneSendsTheVerificationCodeBySmsAndSendsItAgain() throws Exception {
        // an org that takes sign-ups by phone
        StandInServer.setGroup(new JSONObject().put("id", "G1").put("name", "Sign-up org")
                .put("group_caps", new JSONObject().put("enable_phone_number_sign_up", true).put("primary_sign_up_phone_number", true)));
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        for (int i = 0; i < 40 && !"Sign-up org".equals(SessionManager.getInstance().getBinderStore().getCurrentGroup().getName()); i++) {
            TestSession.settle(1);
        }
        // the sign-up page as a member's card link and its connect button open it (the landing
        // offers no sign-up button while site names are on)
        ShadowMxBinderSdkCoreWrapper.putProperty("GU1", "", "qr_token", "card-token");
        ShadowMxBinderSdkCoreWrapper.putProperty("GU1", "", "org_id", "G1");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "GU1", "group_id", "G1");
        ActivityController<OnBoardingActivity> card = BusinessCardTest.followCardLink("card-token");
        Tap.tap(card.get().findViewById(R.id.business_card_connect));
        card.newIntent(shadowOf(card.get()).getNextStartedActivity());
        TestSession.settle(1);
        OnBoardingActivity page = card.get();

        LoginTest.type(page, R.id.epnv_phone_number, "2025550143");
        Tap.tap(page.findViewById(R.id.signup_email_page_send));
        for (int i = 0; i < 40 && smsCodes().isEmpty(); i++) {
            TestSession.settle(1);
        }
        TestSession.settle(1);
        JSONObject sms = smsCodes().get(0);
        assertEquals("+12025550143", sms.getString("phone_number"));
        assertEquals("card-token", sms.getString("qr_token"));
        assertEquals("register", sms.getString("action"));
        // the code page counts down to when the code can be sent again
        TextView countdown = page.findViewById(R.id.signup_verify_page_count);
        assertTrue(countdown.isShown());
        assertTrue(countdown.getText().toString(), countdown.getText().toString().contains("60"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        View resend = page.findViewById(R.id.signup_verify_page_send);
        assertTrue(resend.isShown());
        Tap.tap(resend);
        for (int i = 0; i < 40 && smsCodes().size() < 2; i++) {
            TestSession.settle(1);
        }
        assertEquals("+12025550143", smsCodes().get(1).getString("phone_number"));
        assertTrue(countdown.isShown());
    }
}
