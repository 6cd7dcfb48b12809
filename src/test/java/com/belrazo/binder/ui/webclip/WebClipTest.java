package com.belrazo.binder.ui.webclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.FlowScreens;
import com.belrazo.binder.ui.pageview.PagesTestSupport;
import com.belrazo.common.framework.R;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Web clip, from the chat's attach panel: an address typed in the clip browser is opened over
 * https; bookmarking it saves a web page file into the conversation, or, when an item's thread
 * asked for it, hands the address back.
 */
@RunWith(RobolectricTestRunner.class)
public class WebClipTest {

    @After
    public void tearDown() {
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    private WebClipActivity open(Intent intent) {
        return PagesTestSupport.open(WebClipActivity.class, intent);
    }

    private void go(WebClipActivity activity, String address) {
        EditText edit = activity.findViewById(R.id.txtAddress);
        Tap.assertShows(edit);
        edit.setText(address);
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chat's attach panel, opened with its + button, and its web clip entry tapped. */
    private static void tapWebClip(View screen) throws Exception {
        Tap.tap(screen.findViewById(R.id.iv_addbutton));
        ChatTestSupport.idle(300);
        ChatTestSupport.tapAttachEntry(screen, 80);
    }

    @Test
    public void bookmarkedPageIsSavedIntoTheBinder() throws Exception {
        ChatTestSupport.signIn();
        ChatFragment chat = ChatTestSupport.openChat(new JSONArray());
        tapWebClip(chat.getView());
        Application app = RuntimeEnvironment.getApplication();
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
                && create.contains("\"object_id\":\"" + ChatTestSupport.BOARD_ID + "\""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flowGetsTheBookmarkedAddressBack() throws Exception {
        // an item's thread, opened from the chat, asks for the page
        ChatTestSupport.signIn();
        MXStackActivity flow = FlowScreens.openItem("FLA", 10);
        tapWebClip(flow.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary").getView());
        Intent intent = shadowOf(flow).getNextStartedActivityForResult().intent;
        assertEquals(WebClipActivity.class.getName(), intent.getComponent().getClassName());

        WebClipActivity activity = open(intent);
        go(activity, "http://localhost/a");
        Tap.tap(activity.findViewById(R.id.btnBookmark));

        assertEquals("http://localhost/a", shadowOf(activity).getResultIntent().getStringExtra("web_url"));
        assertTrue(activity.isFinishing());
    }
}
