package com.belrazo.mepwl.contactus;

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
public class ContactUsPresenterImplTest {

    @Test
    public void messageIsSentAndTheFormComesBack() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        final List<String> events = new ArrayList<>();
        ContactUsPresenterImpl presenter = new ContactUsPresenterImpl();
        presenter.attachView(new ContactUsView() {
            @Override
            public void showForm() {
                events.add("form");
            }

            @Override
            public void showProgress() {
                events.add("progress");
            }

            @Override
            public void showSuccess() {
                events.add("success");
            }

            @Override
            public void showError() {
                events.add("error");
            }

            @Override
            public void hideProgress() {
            }

            @Override
            public void showError(String error) {
                events.add("error:" + error);
            }
        });

        presenter.submit("ann@example.com", "Ann", "I can't sign in");
        for (int i = 0; i < 80 && events.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }

        assertEquals("[progress, success, form]", events.toString());
        String request = ShadowMxBinderSdkCoreWrapper.getRequests().get(ShadowMxBinderSdkCoreWrapper.getRequestTypes().indexOf("CONTACT_US"));
        assertTrue(request, request.contains("I can't sign in"));
    }
}
