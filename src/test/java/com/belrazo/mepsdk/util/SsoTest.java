package com.belrazo.mepsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.lifecycle.ViewModelProvider;

import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SsoTest {

    @Test
    public void theSignInScreensFetchTheOrgsSsoOptionsAndKeepThem() throws Exception {
        // the program's application, as the SSO helpers read it
        Application app = (Application) BinderSdkController.getAppContext();
        PreferenceUtils.setPreference(app, "moxo_idps", "[{\"title\":\"Corp\",\"url\":\"corp-idp\",\"type\":1}]");
        PreferenceUtils.setPreference(app, "idps_valid", false);
        // as the login and unlocking screens get it
        SSOViewModel model = new ViewModelProvider.AndroidViewModelFactory(app).create(SSOViewModel.class);
        // a saved option that was never confirmed by the server is not used
        assertNull(model.loadSavedSsoOption().clientIdpId);
        assertTrue(SsoHelper.hasLocalSsoLogin());

        final SsoOption[] fetched = new SsoOption[1];
        model.fetchSsoOption(new Callback<SsoOption>() {
            public void onCompleted(SsoOption result) { fetched[0] = result; }
            public void onError(int code, String message) { }
        });
        TestSession.settle(1);
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("READ_SSO_OPTIONS"));
        // the server names no identity provider: that is what is kept, and confirmed
        assertTrue(model.isSsoFetched());
        assertFalse(fetched[0].isJoinRestricted());
        assertFalse(SsoHelper.hasLocalSsoLogin());
        assertEquals(Boolean.TRUE, PreferenceUtils.getPreference(app, "idps_valid", false));
        assertFalse(model.getSsoOption().isJoinRestricted());
    }

    @Test
    public void ssoOptionsRoundTripByType() {
        SsoOption both = SsoHelper.parseSsoOptions(
                "[{\"title\":\"Client\",\"url\":\"c\",\"type\":1},{\"title\":\"Staff\",\"url\":\"s\",\"type\":2}]");
        assertEquals("Client", both.clientIdpName);
        assertEquals("c", both.clientIdpId);
        assertEquals("Staff", both.internalIdpName);
        assertEquals("s", both.internalIdpId);
        SsoOption again = SsoHelper.parseSsoOptions(SsoHelper.toSsoOptionsJson(both));
        assertEquals("c", again.clientIdpId);
        assertEquals("s", again.internalIdpId);

        // one provider for both kinds of user is written once, as type 3, and read back for both
        String shared = SsoHelper.toSsoOptionsJson(new SsoOption("Corp", "x", "Corp", "x"));
        assertEquals("[{\"title\":\"Corp\",\"url\":\"x\",\"type\":3}]", shared);
        SsoOption sharedBack = SsoHelper.parseSsoOptions(shared);
        assertEquals("x", sharedBack.clientIdpId);
        assertEquals("x", sharedBack.internalIdpId);

        // only a client provider counts as a local SSO sign-in
        PreferenceUtils.setPreference(BinderSdkController.getAppContext(), "moxo_idps",
                SsoHelper.toSsoOptionsJson(new SsoOption("Staff", "s", null, null)));
        assertFalse(SsoHelper.hasLocalSsoLogin());
        assertNull(SsoHelper.parseSsoOptions("not json").clientIdpId);
    }
}
