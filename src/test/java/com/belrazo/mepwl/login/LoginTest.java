package com.belrazo.mepwl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.icu.util.TimeZone;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        TestSession.signOut();
    }

    /** The login page as a user reaches it: the landing that the start opens, then its Log in. */
    public static ActivityController<OnBoardingActivity> loginPage() {
        ActivityController<OnBoardingActivity> landing = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingActivity.createUriIntentWithTag(RuntimeEnvironment.getApplication(), null, "splash")).setup();
        Tap.tap(landing.get().findViewById(R.id.btn_login));
        // the landing is a single-task activity: its Log in comes back to it as a new intent
        landing.newIntent(shadowOf(landing.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return landing;
    }

    /** Types into the field as a user does, once it shows. */
    public static void type(Activity page, int id, String text) {
        Tap.assertShows(page.findViewById(id));
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static Intent waitForHome(OnBoardingActivity page) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 80 && next == null; i++) {
            TestSession.settle(1);
            next = shadowOf(page).getNextStartedActivity();
        }
        return next;
    }

    private static JSONObject lastLogin() throws Exception {
        List<String> requests = ShadowMxBinderSdkCoreWrapper.getRequests();
        return new JSONObject(requests.get(ShadowMxBinderSdkCoreWrapper.getRequestTypes().lastIndexOf("LOGIN"))).getJSONObject("data");
    }

    @Test
    public void emailLoginOpensHomeOnTheTypedSite() throws Exception {
        OnBoardingActivity page = loginPage().get();
        type(page, R.id.login_email, "ann@example.com");
        type(page, R.id.login_password, "secret");
        // site names are on: Log in stays off until a site is typed
        assertFalse(page.findViewById(R.id.login_button).isEnabled());
        // a site where no server answers is refused, and nobody signs in
        type(page, R.id.login_site_name, "127.0.0.2:18443");
        Tap.tap(page.findViewById(R.id.login_button));
        TextView error = page.findViewById(R.id.text_error_msg);
        for (int i = 0; i < 80 && error.getText().length() == 0; i++) {
            TestSession.settle(1);
        }
        Tap.assertShows(error);
        assertEquals(page.getString(R.string.Incorrect_site_name), error.getText().toString());
        assertFalse(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("LOGIN"));

        // the site of the server the user signs in to
        type(page, R.id.login_site_name, "127.0.0.1:18443");
        Tap.tap(page.findViewById(R.id.login_button));
        Intent home = waitForHome(page);
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(MEPClient.isLinked());
        assertEquals("ann@example.com", lastLogin().getString("email"));
    }

    @Test
    public void phoneLoginSignsInWithTheNumber() throws Exception {
        // a phone in the US: the number field starts with its dial code
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        OnBoardingActivity page = loginPage().get();
        Tap.tap(page.findViewById(R.id.switch_email_or_phone));
        type(page, R.id.login_site_name, "127.0.0.1:18443");
        type(page, R.id.epnv_phone_number, "2025550143");
        type(page, R.id.login_password, "secret");
        Tap.tap(page.findViewById(R.id.login_button));

        assertNotNull(waitForHome(page));
        assertTrue(MEPClient.isLinked());
        assertEquals("+12025550143", lastLogin().getString("phone_number"));
    }
}
