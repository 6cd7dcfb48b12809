package com.belrazo.mepwl.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendResetLinkPresenterTest {

    private final List<String> events = new ArrayList<>();

    private final ForgotPasswordView view = new ForgotPasswordView() {
        @Override
        public void onResetLinkSent(String account, boolean isPhone) {
            events.add("sent:" + account + ":" + isPhone);
        }

        @Override
        public void showRetryDialog(int errorCode, String subMessage) {
            events.add("retry:" + errorCode);
        }

        @Override
        public void onRequestError(int errorCode, String errorMsg) {
            events.add("error:" + errorCode);
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String error) {
            events.add("message:" + error);
        }
    };

    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 80 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    @Test
    public void resetCodeGoesByEmailOrBySmsForAPhoneNumber() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        SendResetLinkPresenter presenter = new SendResetLinkPresenter();
        presenter.attachView(view);

        presenter.sendResetLink(null, "ann@example.com", null);
        waitFor(1);
        presenter.sendResetLink(null, "", "+15550100");
        waitFor(2);

        assertEquals("[sent:ann@example.com:false, sent:+15550100:true]", events.toString());
        List<String> types = ShadowMxBinderSdkCoreWrapper.getRequestTypes();
        assertTrue(types.contains("RESEND_LOCAL_VERIFICATION_CODE_EMAIL"));
        assertTrue(types.contains("RESEND_LOCAL_VERIFICATION_CODE_SMS"));
        presenter.detachView();
    }
}
