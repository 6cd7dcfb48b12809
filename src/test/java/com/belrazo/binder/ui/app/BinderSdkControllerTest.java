package com.belrazo.binder.ui.app;

import static com.belrazo.sdk.SdkTestSupport.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.common.framework.R;
import com.belrazo.binder.ui.util.MXProxyAuthorizationDialog;
import com.belrazo.testing.Tap;
import com.belrazo.isdk.BinderSdkApi.ConnectionState;
import com.belrazo.meetsdk.proxy.ConfigHolder;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Signing in starts the app controller and the SDK against the servers. Once signed in it follows
 * the SDK's sync and connection states: it keeps the user's id, fetches the user's capabilities
 * and asks for the proxy's password.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderSdkControllerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The SDK and the controller start anew, as in a new process.
        BinderSdkController.getInstance().cleanup2(true);
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    @After
    public void tearDown() {
        // Release the SDK as the controller does, so the next test's application starts it anew.
        BinderSdkController.getInstance().cleanup2(true);
        SdkHolder.createSdk();
    }

    @Test
    public void signingInStartsTheSdkForTheUser() throws Exception {
        TestSession.signIn();
        String me = SdkHolder.getSdk().getUserId();
        assertEquals(me, BinderSdkController.getLastUserId());
        assertEquals(me, lastRequest("GET_USER_CAP").getString("object_id"));
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("SUBSCRIBE_USER_STATE"));
    }

    @Test
    public void proxyRefusingItsPasswordAsksForCredentialsThenConnects() throws Exception {
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the address the controller looks its proxy up for goes through one.
                if (!"www.vendor.example".equals(uri.getHost())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.test", 3128)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            // The proxy wants a password the app has not got: signing in, the core is refused.
            ShadowMxBinderSdkCoreWrapper.putProperty("proxy.test", "", "password", "pw 1");
            MEPClient.linkWithAccessToken("token-1", null);
            TestSession.settle(4);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(MXProxyAuthorizationDialog.class.getName(), intent.getComponent().getClassName());

            Activity host = Robolectric.buildActivity(MXProxyAuthorizationDialog.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView address = dialog.findViewById(R.id.tv_comment);
            Tap.assertShows(address);
            assertEquals("proxy.test:3128", address.getText().toString());
            // the empty fields show by their hints only
            EditText user = dialog.findViewById(R.id.edt_user_name);
            EditText password = dialog.findViewById(R.id.edt_password);
            Tap.assertShows(user);
            Tap.assertShows(password);
            user.setText("ann");
            password.setText("pw 1");
            Tap.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(host.isFinishing());
            assertEquals(ConnectionState.CONNECTED, SdkHolder.getSdk().getConnectionState());

            ConfigHolder.getInstance().reload();
            assertEquals("ann", ConfigHolder.getInstance().getProxy().name);
            assertEquals("pw 1", ConfigHolder.getInstance().getProxy().pass);
            assertTrue(ConfigHolder.getInstance().getProxy().authorization);
        } finally {
            ConfigHolder.getInstance().clearCredentials();
            ProxySelector.setDefault(system);
            ConfigHolder.getInstance().reload();
        }
    }
}
