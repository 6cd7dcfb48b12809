package com.belrazo.mepwl.quicklink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickLinkActionListenerTest {

    private static QuickLinkData link(String json) {
        return new Gson().fromJson(json, QuickLinkData.class);
    }

    @Test
    public void plainLinkOpensTheBrowserForTheChat() {
        Application app = RuntimeEnvironment.getApplication();
        QuickLinkData data = link("{\"name\":\"Docs\",\"url\":\"https://127.0.0.1:18443/docs\",\"identity\":\"\"}");

        new QuickLinkActionListener(app).onOpen("B1", null, data, null);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickLinkBrowser.class.getName(), started.getComponent().getClassName());
        assertEquals("B1", started.getStringExtra("chatId"));
        assertEquals("https://127.0.0.1:18443/docs", started.getStringExtra("url"));
    }

    @Test
    public void handlerFollowsTheIdentityAndAppLinksNeedAnAndroidTarget() {
        assertEquals(JwtQuickLinkHandler.class, QuickLinkHandlerFactory.createHandler(link("{\"identity\":\"JWT\"}")).getClass());
        assertEquals(AppSchemeQuickLinkHandler.class, QuickLinkHandlerFactory.createHandler(link("{\"identity\":\"app\"}")).getClass());
        assertEquals(ServerTokenQuickLinkHandler.class, QuickLinkHandlerFactory.createHandler(link("{\"identity\":\"stonehage\"}")).getClass());
        assertEquals(PlainQuickLinkHandler.class, QuickLinkHandlerFactory.createHandler(link("{\"identity\":\"other\"}")).getClass());

        // an app link for iOS only, or one no installed app resolves, starts nothing
        Application app = RuntimeEnvironment.getApplication();
        new QuickLinkActionListener(app).onOpen("B1", null,
                link("{\"identity\":\"app\",\"url\":\"otherapp://x\",\"platforms\":[\"ios\"]}"), null);
        new QuickLinkActionListener(app).onOpen("B1", null,
                link("{\"identity\":\"app\",\"url\":\"otherapp://x\",\"platforms\":[\"android\"]}"), null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
