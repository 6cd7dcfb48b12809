package com.belrazo.mepwl.login2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.ui.vo.NamedCount;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private final List<String> pages = new ArrayList<>();

    private final LoginView view = new LoginView() {
        @Override
        public void closeLoginFlow() {
            pages.add("closed");
        }

        @Override
        public void showErrorWithRetry(Runnable error) {
            pages.add("retry");
        }

        @Override
        public void showUserError(Stage user) {
            pages.add("user error");
        }

        @Override
        public void showAccessDenied() {
            pages.add("denied");
        }

        @Override
        public void showConflictError() {
            pages.add("conflict");
        }

        @Override
        public void showGenericError() {
            pages.add("error");
        }

        @Override
        public void setProgressPercent(int percent) {
        }

        @Override
        public void showEmailPrompt(String password, String confirm) {
            pages.add("email");
        }

        @Override
        public void showVerifyCodeInput() {
            pages.add("code input");
        }

        @Override
        public void showCreateAccount(boolean signUp) {
            pages.add("create");
        }

        @Override
        public void showWelcome() {
            pages.add("welcome");
        }

        @Override
        public void showSignUpSuccess() {
            pages.add("signed up");
        }

        @Override
        public void showSetupComplete() {
            pages.add("complete");
        }

        @Override
        public void showVerificationDone() {
            pages.add("code sent");
        }

        @Override
        public void showPasswordRules(List<NamedCount> rules) {
        }

        @Override
        public void showTooManyAttempts() {
            pages.add("too many");
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String error) {
            pages.add("error:" + error);
        }
    };

    @Test
    public void signUpSendsTheVerificationCodeBySms() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        LoginPresenterImpl presenter = new LoginPresenterImpl("+15550100", "US", "+15550100", true);
        presenter.attachView(view);
        presenter.sendVerificationCode();
        for (int i = 0; i < 80 && pages.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        assertEquals("[code sent, signed up]", pages.toString());
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("RESEND_LOCAL_VERIFICATION_CODE_SMS"));
    }
}
