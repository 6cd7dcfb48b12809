package com.belrazo.mepwl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.icu.util.TimeZone;
import android.os.Looper;
import android.widget.EditText;

import com.belrazo.binder.ui.util.PreferenceUtils;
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

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        TestSession.signOut();
    }

    /** The login page as the landing's login button opens it. */
    private static OnBoardingActivity loginPage() {
        return Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingActivity.createLoginIntent(RuntimeEnvironment.getApplication(), null, null, null, null, true)).setup().get();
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
    public void emailLoginOpensHomeAndTheSessionExpiresAfterInactivity() throws Exception {
        OnBoardingActivity page = loginPage();
        ((EditText) page.findViewById(R.id.login_email)).setText("ann@example.com");
        ((EditText) page.findViewById(R.id.login_password)).setText("secret");
        Tap.tap(page.findViewById(R.id.login_button));

        Intent home = waitForHome(page);
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(MEPClient.isLinked());
        assertEquals("ann@example.com", lastLogin().getString("email"));

        // session expiry: the 30-second check finds the last activity too old and unlinks locally
        PreferenceUtils.putValue(RuntimeEnvironment.getApplication(), "last_active_timestamp", 1L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        for (int i = 0; i < 40 && MEPClient.isLinked(); i++) {
            TestSession.settle(1);
        }
        assertFalse(MEPClient.isLinked());
        // the expiry goes into the user's activity log
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequests().toString().contains("\"action_type_id\":\"USER_SESSION_EXPIRED\""));
    }

    @Test
    public void phoneLoginSignsInWithTheNumber() throws Exception {
        // a phone in the US: the number field starts with its dial code
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        OnBoardingActivity page = loginPage();
        Tap.tap(page.findViewById(R.id.switch_email_or_phone));
        ((EditText) page.findViewById(R.id.epnv_phone_number)).setText("2025550143");
        ((EditText) page.findViewById(R.id.login_password)).setText("secret");
        Tap.tap(page.findViewById(R.id.login_button));

        assertNotNull(waitForHome(page));
        assertTrue(MEPClient.isLinked());
        assertEquals("+12025550143", lastLogin().getString("phone_number"));
    }
}
