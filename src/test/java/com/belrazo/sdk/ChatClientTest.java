package com.belrazo.sdk;

import static com.belrazo.sdk.SdkTestSupport.DOMAIN;
import static com.belrazo.sdk.SdkTestSupport.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.LocaleManager;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChatClientTest {
    private final SdkTestSupport sdk = new SdkTestSupport();
    private final List<Object> results = sdk.results;

    @Before
    public void setUp() {
        SdkTestSupport.unlink();
        ChatClient.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        SdkTestSupport.unlink();
    }

    @Test
    public void linkWithAccessTokenSignsInAndUnlinkSignsOut() throws Exception {
        assertNull(ChatClient.getClientDelegate());
        ChatClient.linkWithAccessToken("tok-1", DOMAIN, sdk.<ChatClientDelegate>record());
        sdk.waitFor(1);
        assertTrue(results.toString(), results.get(0) instanceof ChatClientDelegate);
        assertTrue(ChatClient.isLinked());
        assertSame(results.get(0), ChatClient.getClientDelegate());
        assertEquals("tok-1", lastRequest("LOGIN").getJSONObject("data").getString("token"));
        assertEquals(DOMAIN, ChatClientDelegateImpl.getInstance().getBaseDomain());

        ChatClient.unlink(sdk.<Void>record());
        sdk.waitFor(2);
        assertEquals("done", results.get(1));
        assertNotNull(lastRequest("LOGOUT_WITH_NOFITICATION"));
        assertFalse(ChatClient.isLinked());
        assertNull(ChatClient.getClientDelegate());
    }

    @Test
    public void linkWithUniqueIdSignsInTheOrgsUniqueUserOnTheDomain() throws Exception {
        ChatClient.linkWithUniqueId("ann", "org-1", "Ann", "Lee", "https://img.test/ann.png", DOMAIN,
                sdk.<ChatClientDelegate>record());
        sdk.waitFor(1);
        assertTrue(results.toString(), results.get(0) instanceof ChatClientDelegate);
        JSONObject login = lastRequest("LOGIN").getJSONObject("data");
        assertEquals("ann", login.getString("unique_id"));
        assertEquals("org-1", login.getString("org_id"));
        assertFalse(login.has("unique_url_suffix"));
        assertEquals("https://" + DOMAIN, BinderSdkController.getInstance().getDomainUrl());
    }

    @Test
    public void linkWithAccessTokenSignsInWithinTheOrgOnTheDomain() throws Exception {
        ChatClient.linkWithAccessToken("tok-1", "org-1", DOMAIN, new LinkConfig(), sdk.<ChatClientDelegate>record());
        sdk.waitFor(1);
        assertTrue(results.toString(), results.get(0) instanceof ChatClientDelegate);
        JSONObject login = lastRequest("LOGIN").getJSONObject("data");
        assertEquals("tok-1", login.getString("token"));
        assertEquals("org-1", login.getString("org_id"));
        assertEquals("https://" + DOMAIN, BinderSdkController.getInstance().getDomainUrl());
    }

    @Test
    public void linkingWhileLinkedSignsTheOldUserOutFirst() throws Exception {
        ChatClient.linkWithUniqueId("ann", "org-1", "Ann", "Lee", DOMAIN, sdk.<ChatClientDelegate>record());
        sdk.waitFor(1);
        assertTrue(results.toString(), results.get(0) instanceof ChatClientDelegate);
        assertTrue(ChatClient.isLinked());

        ShadowMxBinderSdkCoreWrapper.reset();
        ChatClient.linkWithAccessToken("tok-2", DOMAIN, sdk.<ChatClientDelegate>record());
        sdk.waitFor(2);
        assertTrue(results.toString(), results.get(1) instanceof ChatClientDelegate);
        List<String> types = ShadowMxBinderSdkCoreWrapper.getRequestTypes();
        assertTrue(types.toString(), types.indexOf("LOGOUT_WITH_NOFITICATION") >= 0);
        assertTrue(types.toString(), types.indexOf("LOGOUT_WITH_NOFITICATION") < types.lastIndexOf("LOGIN"));
        assertTrue(ChatClient.isLinked());
    }

    @Test
    public void setLanguageAppliesAndKeepsTheLocale() {
        Application app = RuntimeEnvironment.getApplication();
        ChatClient.setLanguage(app, "fr", "CA");
        Locale locale = LocaleManager.applyStoredLocale(app).getResources().getConfiguration().getLocales().get(0);
        assertEquals("fr", locale.getLanguage());
        assertEquals("CA", locale.getCountry());

        // An empty language changes nothing.
        ChatClient.setLanguage(app, "");
        locale = LocaleManager.applyStoredLocale(app).getResources().getConfiguration().getLocales().get(0);
        assertEquals("fr", locale.getLanguage());
    }
}
