package com.belrazo.mepsdk.profile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickConnectFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void quickConnectShowsTheServerAndAsksForTheQrToken() throws Exception {
        TestSession.signIn();
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        // in the program's fragment host, as ToastUtil.startStackActivity opens fragments
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        intent.putExtra("primary_fragment_clazz", QuickConnectFragment.class.getName());
        MXStackActivity host = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        TestSession.settle(2);
        QuickConnectFragment qr = TestSession.find(host, QuickConnectFragment.class);
        assertNotNull(qr);
        String text = ((TextView) qr.getView().findViewById(R.id.quick_connect_qr_code_text)).getText().toString();
        assertTrue(text, text.contains("127.0.0.1"));
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().toString(),
                ShadowMxBinderSdkCoreWrapper.getRequestTypes().size() > before);
    }
}
