package com.belrazo.mepwl.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginPresenterImplTest {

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

    private final List<String> events = new ArrayList<>();

    private final LoginListener listener = new LoginListener() {
        @Override
        public void onAccountSelected(String country, String phoneNum) {
            events.add("account:" + phoneNum);
        }

        @Override
        public void onCredentialsEntered(String email, String password) {
        }

        @Override
        public void onBiometricSwitched(boolean enable) {
            events.add("signedIn:" + enable);
        }

        @Override
        public void onLoginCancelled() {
            events.add("cancelled");
        }

        @Override
        public void onResultReceived(int origin, boolean useSMS) {
            events.add("error:" + origin);
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String msg) {
            events.add("message:" + msg);
        }
    };

    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 80 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    @Test
    public void emailLoginLinksThroughTheSignInAndSessionExpiresAfterInactivity() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        LoginPresenterImpl presenter = new LoginPresenterImpl(null);
        presenter.attachView(listener);
        presenter.loginWithEmail(null, "ann@example.com", "secret", null, true, false);
        waitFor(1);

        assertTrue(events.toString(), events.contains("signedIn:false"));
        assertTrue(presenter.isSignedIn());
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("LOGIN"));
        assertTrue(MEPClient.isLinked());

        // session expiry: the 30-second check finds the last activity too old and unlinks locally
        PreferenceUtils.putValue(RuntimeEnvironment.getApplication(), "last_active_timestamp", 1L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        for (int i = 0; i < 40 && MEPClient.isLinked(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        assertFalse(MEPClient.isLinked());
    }

    @Test
    public void phoneLoginLinksAndTurnsOnBiometric() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        LoginPresenterImpl presenter = new LoginPresenterImpl(null);
        presenter.attachView(listener);
        presenter.loginWithPhoneNumber(null, "+15550100", "secret", "US", false);
        waitFor(1);
        assertTrue(events.toString(), events.contains("signedIn:true"));
    }

    @Test
    public void ssoTokenLinksAndHandsTheAccountBack() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        LoginPresenterImpl presenter = new LoginPresenterImpl(null);
        presenter.attachView(listener);
        presenter.loginWithSso(null, "pure_sso_login_user_id", "sso-token", false);
        waitFor(1);
        assertTrue(events.toString(), events.contains("account:sso-token"));
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("LOGIN"));
    }
}
