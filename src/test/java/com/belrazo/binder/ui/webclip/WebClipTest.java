package com.belrazo.binder.ui.webclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Web clip: an address typed in the clip browser is opened over https; bookmarking it saves a
 * web page file into the binder, or, when a flow asked for it, hands the address back.
 */
@RunWith(RobolectricTestRunner.class)
public class WebClipTest {

    @After
    public void tearDown() {
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    private WebClipActivity open(Intent intent) {
        WebClipActivity activity = PagesTestSupport.open(WebClipActivity.class, intent);
        return activity;
    }

    private void go(WebClipActivity activity, String address) {
        EditText edit = activity.findViewById(R.id.txtAddress);
        edit.setText(address);
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookmarkedPageIsSavedIntoTheBinder() {
        ShadowMxBinderSdkCoreWrapper.reset();
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", "UB1", "board_id", "B1");
        UserBinder binder = new UserBinder();
        binder.setObjectId("U1");
        binder.setEntityId("UB1");
        Application app = RuntimeEnvironment.getApplication();
        WebClipFragment.launchForBinder(binder, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebClipActivity.class.getName(), intent.getComponent().getClassName());

        WebClipActivity activity = open(intent);
        go(activity, "localhost:8080/page");
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://localhost:8080/page", shadowOf(webView).getLastLoadedUrl());

        Tap.tap(activity.findViewById(R.id.btnBookmark));
        shadowOf(Looper.getMainLooper()).idle();
        String create = null;
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            if (request.contains("CREATE_FILE")) {
                create = request;
            }
        }
        assertTrue(String.valueOf(create), create != null && create.replace("\\/", "/").contains("https://localhost:8080/page")
                && create.contains("\"object_id\":\"B1\""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flowGetsTheBookmarkedAddressBack() {
        AppCompatActivity flow = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment from = new Fragment();
        flow.getSupportFragmentManager().beginTransaction().add(from, "flow").commitNow();
        WebClipFragment.startForResult(from, 301, "com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW");
        Intent intent = shadowOf(flow).getNextStartedActivityForResult().intent;

        WebClipActivity activity = open(intent);
        go(activity, "http://localhost/a");
        Tap.tap(activity.findViewById(R.id.btnBookmark));

        assertEquals("http://localhost/a", shadowOf(activity).getResultIntent().getStringExtra("web_url"));
        assertTrue(activity.isFinishing());
    }
}
