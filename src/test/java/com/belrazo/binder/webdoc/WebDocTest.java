package com.belrazo.binder.webdoc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.core.R;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.shadows.ShadowJniUiThreadUtil;
import com.belrazo.shadows.ShadowJniUiTimer;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A web page shown on a page of a binder: the page view loads the page's address once it becomes
 * visible.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMxBinderSdkCoreWrapper.class, ShadowJniUiThreadUtil.class, ShadowJniUiTimer.class},
        instrumentedPackages = {"com.belrazo.isdk"})
public class WebDocTest {

    @Before
    public void setUp() {
        ShadowMxBinderSdkCoreWrapper.reset();
        BinderSdkConfig config = new BinderSdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        SdkHolder.createSdk().initialize(RuntimeEnvironment.getApplication(), config);
    }

    @After
    public void tearDown() {
        SdkHolder.getSdk().cleanup();
    }

    private String shownUrl(Activity activity, String pageId, String url) {
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", pageId, "page_type", 60);
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", pageId, "url", url);
        Page2 page = new Page2();
        page.setObjectId("B1");
        page.setEntityId(pageId);
        WebPageView view = new WebPageView(activity);
        view.setTag(page);
        activity.setContentView(view);
        view.setUserVisibleHint(true);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void webPageLoadsItsAddressWhenShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An address without a scheme is opened over http; one with a scheme is kept as it is.
        assertEquals("http://localhost:8080/doc", shownUrl(activity, "P1", " localhost:8080/doc "));
        assertEquals("https://localhost/secure", shownUrl(activity, "P2", "https://localhost/secure"));
    }
}
