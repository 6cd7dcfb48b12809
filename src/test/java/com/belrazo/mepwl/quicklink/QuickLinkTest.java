package com.belrazo.mepwl.quicklink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickLinkTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void jwtQuickLinkOnTheDashboardOpensItsPageWithTheToken() throws Exception {
        TestSession.signIn();
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "email", "ann@example.com");
        JSONArray links = new JSONArray().put(new JSONObject().put("name", "Portal").put("identity", "JWT")
                .put("url", "https://127.0.0.1:18443/portal").put("visibleFlags", 1));
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "org_tags",
                new JSONObject().put("Quick_Links_Internal", links.toString()).toString());

        DashboardActivity dashboard = TestSession.start(Robolectric.buildActivity(DashboardActivity.class,
                DashboardActivity.createIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(2);
        RecyclerView quickLinks = dashboard.findViewById(R.id.recyclerView_quick_links);
        Tap.tap(quickLinks.getChildAt(0));
        Intent page = null;
        for (int i = 0; i < 40 && page == null; i++) {
            TestSession.settle(1);
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(page);

        QuickLinkBrowser browser = Robolectric.buildActivity(QuickLinkBrowser.class, page).setup().get();
        WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/portal", loaded.getPath());
        // the token the app made for this user
        String claims = new String(Base64.decode(loaded.getQueryParameter("jwt").split("\\.")[1], Base64.URL_SAFE));
        assertEquals("ann@example.com", new JSONObject(claims).getString("email"));
    }
}
