package com.belrazo.mepwl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepwl.contactus.ContactUsActivity;
import com.belrazo.mepwl.invitation.BusinessCardTest;
import com.belrazo.mepwl.login.LoginTest;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.password.ForgotPasswordActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzShellDrawScratch {
    @After
    public void tearDown() {
        TestSession.signOut();
    }

    static void draw(Activity a, String name) throws Exception {
        TestSession.settle(2);
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/team/shell-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void contactUs() throws Exception {
        ActivityController<OnBoardingActivity> landing = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingActivity.createLogoutIntent(RuntimeEnvironment.getApplication(), false)).setup();
        Tap.tap(landing.get().findViewById(R.id.btn_contact_us));
        Activity form = Robolectric.buildActivity(ContactUsActivity.class, shadowOf(landing.get()).getNextStartedActivity()).setup().get();
        draw(form, "contact");
    }

    @Test
    public void invitation() throws Exception {
        Intent intent = OnBoardingActivity.createLoginIntent(RuntimeEnvironment.getApplication(), null, null, null, "T1", false)
                .putExtra(OnBoardingActivity.ARG_NAME, "Ann Lee");
        OnBoardingActivity landing = Robolectric.buildActivity(OnBoardingActivity.class, intent).setup().get();
        TestSession.settle(4);
        draw(landing, "confirm");
        ((EditText) landing.findViewById(R.id.et_email)).setText("ann@example.com");
        Tap.tap(landing.findViewById(R.id.btn_send_link));
        TestSession.settle(4);
        draw(landing, "emailsent");
    }

    @Test
    public void signUpAndVerify() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putProperty("GU1", "", "qr_token", "card-token");
        ShadowMxBinderSdkCoreWrapper.putProperty("GU1", "", "org_id", "G1");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "GU1", "group_id", "G1");
        ActivityController<OnBoardingActivity> card = BusinessCardTest.followCardLink("card-token");
        Tap.tap(card.get().findViewById(R.id.business_card_connect));
        card.newIntent(shadowOf(card.get()).getNextStartedActivity());
        draw(card.get(), "signup");

        ShadowMxBinderSdkCoreWrapper.putList("G1", "group_users", new JSONArray().put(new JSONObject().put("id", "GU1")));
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "GU1", "email", "ann@example.com");
        ActivityController<OnBoardingActivity> login = LoginTest.loginPage();
        Tap.tap(login.get().findViewById(R.id.text_forget_password));
        ForgotPasswordActivity reset = Robolectric.buildActivity(ForgotPasswordActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup().get();
        LoginTest.type(reset, R.id.et_forgot_password_site_name, "127.0.0.1:18443");
        LoginTest.type(reset, R.id.et_forgot_password_email, "ann@example.com");
        Tap.tap(reset.findViewById(R.id.btn_forgot_password_send));
        TestSession.settle(8);
        draw(reset, "verify");
    }
}
