package com.belrazo.mepsdk.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.testing.Tap;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickConnectFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void quickConnectOpensFromTheProfileAndAsksForTheQrToken() throws Exception {
        MainActivity home = TestSession.startHome();
        View quickConnect = TestSession.openSettingsTab(home).findViewById(R.id.profile_quick_connect);
        // the org allows QR codes, so the profile offers quick connect
        assertEquals(View.VISIBLE, quickConnect.getVisibility());
        shadowOf(home).clearNextStartedActivities();
        Tap.tap(quickConnect);
        Intent intent = shadowOf(home).getNextStartedActivity();
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        FragmentActivity host = Robolectric.buildActivity(
                (Class<FragmentActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        TestSession.settle(2);
        QuickConnectFragment qr = TestSession.find(host, QuickConnectFragment.class);
        assertNotNull(qr);
        String text = ((TextView) qr.getView().findViewById(R.id.quick_connect_qr_code_text)).getText().toString();
        assertTrue(text, text.contains("127.0.0.1"));
        List<String> types = ShadowMxBinderSdkCoreWrapper.getRequestTypes();
        assertTrue(types.toString(), types.subList(before, types.size()).contains("CREATE_QR_TOKEN"));
    }
}
