package com.belrazo.mepwl.contactus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginTest;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    /** The texts shown in the view and under it. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void landingContactFormSendsTheMessageAndTheLandingSaysSo() throws Exception {
        ActivityController<OnBoardingActivity> landing = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingActivity.createLogoutIntent(RuntimeEnvironment.getApplication(), false)).setup();
        View contactUs = landing.get().findViewById(R.id.btn_contact_us);
        assertTrue(contactUs.isShown());
        Tap.tap(contactUs);
        landing.pause();

        Activity form = Robolectric.buildActivity(ContactUsActivity.class,
                shadowOf(landing.get()).getNextStartedActivity()).setup().get();
        LoginTest.type(form, R.id.et_contact_us_name, "Ann");
        LoginTest.type(form, R.id.et_contact_us_email, "ann@example.com");
        LoginTest.type(form, R.id.et_contact_us_message, "I can't sign in");
        Tap.tap(form.findViewById(R.id.btn_contact_us_send));
        for (int i = 0; i < 80 && !form.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        assertTrue(form.isFinishing());
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequests().toString().contains("I can't sign in"));

        // the landing comes back in front and says the message was sent
        landing.resume();
        shadowOf(Looper.getMainLooper()).idle();
        View window = landing.get().getWindow().getDecorView();
        assertTrue(texts(window).toString(), texts(window).contains(landing.get().getString(R.string.Message_sent)));
    }
}
