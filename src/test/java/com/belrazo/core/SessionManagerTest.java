package com.belrazo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.PresenceManager.PresenceData;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.impl.BinderSdkImpl;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.shadows.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private static final String DOMAIN = "https://127.0.0.1:18443";

    private BinderSdkImpl sdk;

    @After
    public void tearDown() {
        SessionManager.getInstance().stop();
        sdk.cleanup();
    }

    @Test
    public void signInBuildsTheSessionCachesAndOfflinePresenceIsThePlaceholder() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        StandInServer.reset();
        sdk = (BinderSdkImpl) SdkHolder.createSdk();
        BinderSdkConfig config = new BinderSdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        config.domainUrl = DOMAIN;
        sdk.initialize(RuntimeEnvironment.getApplication(), config);
        SessionManager session = SessionManager.getInstance();
        session.start(RuntimeEnvironment.getApplication(), DOMAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(session.isConnected());

        SdkRequest login = new SdkRequest("LOGIN");
        login.setRequestId("login");
        login.putData("type", "token");
        sdk.sendRequest(login, null);
        shadowOf(Looper.getMainLooper()).idle();

        // Signed in and connected: the caches are built.
        PresenceManager presence = session.getPresenceManager();
        assertNotNull(presence);
        assertNotNull(session.getGroupManager());
        assertNotNull(session.getSubscriptionBoardList());

        // While the connection is down, the own presence is the placeholder, not server data.
        final List<PresenceData> pushed = new ArrayList<>();
        presence.addUserPresenceListener(new PresenceManager.UserPresenceListener() {
            @Override
            public void onUserPresenceChanged(PresenceData presenceData) {
                pushed.add(presenceData);
            }
        });
        presence.onNetworkStateChanged(false);
        assertEquals(1, pushed.size());
        assertEquals(sdk.getUserId(), pushed.get(0).userId);
        assertEquals(300, pushed.get(0).status);
    }
}
