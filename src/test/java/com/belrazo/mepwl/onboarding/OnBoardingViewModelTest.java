package com.belrazo.mepwl.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.mepwl.onboarding.OnBoardingViewModel.OperationStatus;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingViewModelTest {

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

    @Test
    public void invitedUserCreatesAPasswordAndIsSignedIn() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        OnBoardingViewModel model = new OnBoardingViewModel(RuntimeEnvironment.getApplication());

        // the invitation token is required
        model.register("ann@example.com", "Secret-123", null);
        assertEquals(OperationStatus.FAILURE, model.getRegisterStatus().get());

        model.register("ann@example.com", "Secret-123", "invite-token");
        for (int i = 0; i < 80 && model.getRegisterStatus().get() == OperationStatus.INIT; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        assertEquals(OperationStatus.SUCCESS, model.getRegisterStatus().get());
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("REGISTER"));
        assertTrue(MEPClient.isLinked());
    }

    @Test
    public void resendConfirmationAsksTheServerToSendTheEmailAgain() {
        ShadowMxBinderSdkCoreWrapper.reset();
        OnBoardingViewModel model = new OnBoardingViewModel(RuntimeEnvironment.getApplication());
        model.resendConfirmationEmail("ann@example.com");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OperationStatus.SUCCESS, model.getResendStatus().get());
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("RESEND_INVITATION_EMAIL"));
    }
}
